/*
 * Runs requests off the main thread and reports results back on it. Each public method builds an
 * Apache request; sendRequest adds the instance's saved headers and an optional Content-Type,
 * posts onStart to the main looper, then queues a job on a shared three-thread pool. The job
 * builds a fresh client, sets the params body, executes, reads the body as UTF-8 and posts
 * onSuccess for statuses below 300, otherwise onFailure. Shared state is the static pool and
 * socket factory; the headers and the retry flag belong to each instance.
 */
package com.smart.campus2.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP client: each request runs on a small pool of daemon threads and reports to
 * its AjaxCallBack on the main thread. Headers added with addHeader go with every request of this
 * instance. Only http:// URLs are served.
 */
public class FinalHttp {
    /**
     * Ten seconds in milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Static, so all instances together run at most three requests at once; further ones wait in
     * the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp");
            // Daemon threads do not keep the JVM alive when only they remain.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Turns a connect timeout into ConnectTimeoutException here, with the one-argument constructor:
     * the platform's copy of that class lacks the constructor HttpClient itself would use.
     */
    private static final ConnectionSocketFactory PLAIN = new PlainConnectionSocketFactory() {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            try {
                return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            } catch (SocketTimeoutException e) {
                // This reaches sendRequest's IOException handler, so the callback gets onFailure
                // with errorNo 0 and this message.
                throw new ConnectTimeoutException("Connect to " + host + " timed out");
            }
        }
    };

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread called
     * get or post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Headers accumulate; adding the same name twice sends both.
     */
    private final List<Header> headers = new ArrayList<Header>();
    /**
     * Read by createClient when each job starts, so a change also affects requests already queued.
     */
    private boolean isRetry = true;

    public void addHeader(String header, String value) {
        headers.add(new BasicHeader(header, value));
    }

    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * Params go only into the query string after '?'; null params leave the URL unchanged, and a
     * GET carries no body.
     */
    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        if (params != null) {
            url = url + "?" + params.getParamString();
        }
        sendRequest(new HttpGet(url), null, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        sendRequest(new HttpPost(url), params, null, callBack);
    }

    /**
     * The caller's entity is set up front, and since params are null here, sendRequest will not
     * replace it.
     */
    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<? extends Object> callBack) {
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        sendRequest(request, null, contentType, callBack);
    }

    public void put(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        sendRequest(new HttpPut(url), params, null, callBack);
    }

    public void put(String url, HttpEntity entity, String contentType, AjaxCallBack<? extends Object> callBack) {
        HttpPut request = new HttpPut(url);
        request.setEntity(entity);
        sendRequest(request, null, contentType, callBack);
    }

    /**
     * Sent with no body and no params.
     */
    public void delete(String url, AjaxCallBack<? extends Object> callBack) {
        sendRequest(new HttpDelete(url), null, null, callBack);
    }

    /**
     * params become the body of a POST or PUT. contentType is sent only when no Content-Type header
     * was added.
     */
    private void sendRequest(final HttpUriRequest request, final AjaxParams params, String contentType,
            AjaxCallBack<? extends Object> callBack) {
        // The body String reaches onSuccess whatever T the caller declared, so a callback whose
        // onSuccess takes another type fails with ClassCastException; declare T as String or
        // Object.
        @SuppressWarnings("unchecked")
        final AjaxCallBack<Object> ajaxCallBack = (AjaxCallBack<Object>) callBack;
        // Headers are copied at call time, so ones added later do not affect this request.
        for (Header header : headers) {
            request.addHeader(header);
        }
        // containsHeader sees the headers just copied, which is why this check comes after the
        // loop.
        if (contentType != null && !request.containsHeader("Content-Type")) {
            request.addHeader("Content-Type", contentType);
        }
        // onStart is posted before the job is queued, and handler posts run in order, so it always
        // runs before the result callback the job posts later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ajaxCallBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A new client and a single-connection manager per request; nothing is pooled
                // between requests, and the finally block closes it.
                CloseableHttpClient client = createClient();
                try {
                    // Building the entity here keeps multipart file reading off the main thread;
                    // an IOException from it is reported like a network failure.
                    if (params != null && request instanceof HttpEntityEnclosingRequestBase) {
                        ((HttpEntityEnclosingRequestBase) request).setEntity(params.getEntity());
                    }
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    // The body is read fully for every status, so error responses also pass their
                    // text to onFailure.
                    final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                    final int status = response.getStatusLine().getStatusCode();
                    // Any 3xx that gets this far counts as failure, e.g. status 304 gives
                    // onFailure with errorNo 304.
                    if (status >= 300) {
                        // Carries the status and reason phrase as the Throwable; the body goes
                        // separately as strMsg.
                        final HttpResponseException e = new HttpResponseException(status,
                                response.getStatusLine().getReasonPhrase());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ajaxCallBack.onFailure(e, status, body);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ajaxCallBack.onSuccess(body);
                            }
                        });
                    }
                } catch (final IOException e) {
                    // Covers timeouts, refused connections, a URL scheme other than http and
                    // entity build errors; errorNo 0 marks that no status was received.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ajaxCallBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                } finally {
                    try {
                        // Close errors are ignored, since the result has already been posted.
                        client.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    private CloseableHttpClient createClient() {
        // A read that stalls past ten seconds throws SocketTimeoutException, which reaches
        // onFailure like any other I/O error.
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create().register("http", PLAIN).build()))
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
                        .setSocketTimeout(TIMEOUT).build());
        // Retries stay on by default; disabling them sends the first failed attempt straight to
        // onFailure.
        if (!isRetry) {
            builder.disableAutomaticRetries();
        }
        return builder.build();
    }
}
