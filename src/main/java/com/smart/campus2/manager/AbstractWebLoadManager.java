/*
 * Base for the manager classes that call the campus API. Each subclass builds a URL, parameters
 * and an Authorization header, then calls a startLoad variant, which adds default headers and
 * sends the request through a new FinalHttp. The outcome comes back to the single callBack field.
 * It turns failures into OnError, or into a broadcast on 401, and hands a successful body to
 * JSONPaserTask. That task runs the subclass's paserJSON off the main thread and delivers the
 * result through OnEnd. startJsonLoad skips all of this and returns a flag synchronously.
 */
package com.smart.campus2.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.http.AjaxCallBack;
import com.smart.campus2.http.AjaxParams;
import com.smart.campus2.http.FinalHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class AbstractWebLoadManager<T> {
    /**
     * Header name for the login token, used by the subclasses when they fill headMap.
     */
    public final static String TOKEN = "Authorization";
    private String Tag = AbstractWebLoadManager.class.getSimpleName();
    // 回调
    private OnWebLoadListener<T> mOnWebLoadListener;

    /**
     * May be left null, since every callback checks it first, but parsing still runs.
     */
    public void setOnWebLoadListener(OnWebLoadListener<T> onWebLoadListener) {
        mOnWebLoadListener = onWebLoadListener;
    }

    public OperationResult getOperationResult() {
        return loadOperationResult();
    }

    // 获得登录的
    public static OperationResult loadOperationResult() {
        OperationResult operationResult = (OperationResult) AppContext.getInstance()
                .readObject(OperationResult.class.getSimpleName());
        return operationResult;
    }

    /**
     * One instance per manager, shared by every request that manager starts, so overlapping
     * requests all report to the same listener.
     */
    private AjaxCallBack<Object> callBack = new AjaxCallBack<Object>() {
        @Override
        public void onStart() {
            super.onStart();
            if (mOnWebLoadListener != null)
                mOnWebLoadListener.OnStart();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (mOnWebLoadListener != null) {
                // Connection timeouts become -1 and unreachable hosts become 0, values that cannot
                // clash with HTTP status codes.
                if (t instanceof ConnectTimeoutException) {
                    errorNo = -1;
                } else if (t instanceof HttpHostConnectException) {
                    errorNo = 0;
                }
                // 401: broadcast the server's description instead of reporting an error
                if (errorNo == 401) {
                    try {
                        // optString gives an empty string when the body has no description. If the
                        // body is not JSON, the exception is caught, no broadcast is sent and
                        // OnError is not called either.
                        String msg = (new JSONObject(strMsg)).optString("description");
                        // setPackage limits delivery to receivers in this app.
                        Intent mIntent = new Intent("com.smart.campus2.busy.online").setPackage(AppContext.getInstance().getPackageName());
                        mIntent.putExtra("msg", msg);
                        AppContext.getInstance().sendBroadcast(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    mOnWebLoadListener.OnError(errorNo + "", strMsg);
            }
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            // OnSucceed fires before parsing starts, and OnEnd arrives later from the parse task.
            if (mOnWebLoadListener != null)
                mOnWebLoadListener.OnSucceed();
            // A null response becomes an empty string, so paserJSON never receives null.
            String json = object == null ? "" : object.toString();
            if (object != null && !TextUtils.isEmpty(json)) {

            }
            startPaserJSON(json);
        }
    };

    /**
     * Blocking JSON POST on the calling thread, using its own DefaultHttpClient. It returns true
     * only when the server answers 200, and false for any other status or an I/O error. The
     * response body is not read and the listener is not notified.
     */
    public boolean startJsonLoad(String url, String params, Map<String, String> map) {
        boolean isSucc = false;
        HttpClient mClient = new DefaultHttpClient();
        HttpPost mHttp = new HttpPost(url);
        HttpResponse res;
        try {
            // If the entity cannot be built, the request still goes out with no body.
            StringEntity se = new StringEntity(params);
            mHttp.setEntity(se);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/json");
        headTempMap.put("Accept", "application/json");
        if (map != null) {
            // Caller headers are merged last, so they replace the JSON defaults.
            headTempMap.putAll(map);
        }
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();

            String value = me.getValue();

            mHttp.addHeader(key, value);

        }
        Log.e(Tag, "HTTP REQUST:【Josn】" + url);
        try {
            res = mClient.execute(mHttp);
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                isSucc = true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases this call's client, which is never
            // reused.
            mClient.getConnectionManager().shutdown();
        }
        return isSucc;

    }

    /**
     * Form request with default headers. Caller headers can replace Content-Type and Accept, but
     * sys, ver, dn and appver are put afterwards, so they always hold the values set here.
     */
    public void startLoad(String url, Map<String, String> map, Map<String, String> header, Method method) {

        FinalHttp mHttp = new FinalHttp();
        // Stays null when map is null, and the request then carries no parameters.
        AjaxParams params = null;
        if (map != null) {
            params = new AjaxParams();
            for (Map.Entry<String, String> me : map.entrySet()) {
                String key = me.getKey();
                String value = me.getValue();
                params.put(key, value);
            }
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/x-www-form-urlencoded");
        headTempMap.put("Accept", "application/json");
        if (header != null)
            headTempMap.putAll(header);
        headTempMap.put("sys", "3");
        // The Android release string of the device.
        headTempMap.put("ver", Build.VERSION.RELEASE);
        headTempMap.put("dn",
                AppPreference.I().getClient());
        headTempMap.put("appver", AppPreference.I().getVersion());
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            mHttp.addHeader(key, value);

        }

        Log.e(Tag, "HTTP REQUST:【" + method + "】" + url);
        switch (method) {
            case POST:
                mHttp.post(url, params, callBack);
                break;
            case GET:
                mHttp.get(url, params, callBack);
                break;
            case PUT:
                mHttp.put(url, params, callBack);
                break;
            case DELETE:
                // DELETE carries no parameters in any of the variants.
                mHttp.delete(url, callBack);
                break;
            default:
                break;
        }

    }

    /**
     * Same as the form startLoad, but sets the retry flag on FinalHttp and leaves out the sys,
     * ver, dn and appver headers.
     */
    public void startLoad(String url, Map<String, String> paramMap, Map<String, String> headMap, Method method,
            boolean isRetry) {
        FinalHttp mHttp = new FinalHttp();
        mHttp.setRetry(isRetry);

        AjaxParams params = null;
        if (paramMap != null) {
            params = new AjaxParams();
            for (Map.Entry<String, String> me : paramMap.entrySet()) {
                String key = me.getKey();
                String value = me.getValue();
                params.put(key, value);
            }
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/x-www-form-urlencoded");
        headTempMap.put("Accept", "application/json");
        if (headMap != null)
            headTempMap.putAll(headMap);
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            mHttp.addHeader(key, value);

        }

        Log.e(Tag, "HTTP REQUST:【" + method + "】" + url);
        switch (method) {
            case POST:
                mHttp.post(url, params, callBack);
                break;
            case GET:
                mHttp.get(url, params, callBack);
                break;
            case PUT:
                mHttp.put(url, params, callBack);
                break;
            case DELETE:
                mHttp.delete(url, callBack);
                break;
            default:
                break;
        }

    }

    /**
     * Variant that can send files. params is always created, files are added next to the text
     * fields, and isFrom_Data is set only when fileParams is non-null. No default Content-Type or
     * Accept is added, so only the caller's headers are sent, and the request is not logged.
     */
    public void startLoad(String url, Map<String, String> paramMap, Map<String, File> fileParams,
            Map<String, String> headMap, Method method) throws FileNotFoundException {
        FinalHttp mHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        if (paramMap != null) {
            for (Map.Entry<String, String> me : paramMap.entrySet()) {
                String key = me.getKey();
                String value = me.getValue();
                params.put(key, value);
            }

        }
        if (fileParams != null) {
            for (Map.Entry<String, File> file : fileParams.entrySet()) {
                String key = file.getKey();
                File value = file.getValue();
                params.put(key, value);
            }
            params.isFrom_Data = true;
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        if (headMap != null)
            headTempMap.putAll(headMap);
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            mHttp.addHeader(key, value);

        }
        switch (method) {
            case POST:
                mHttp.post(url, params, callBack);
                break;
            case GET:
                mHttp.get(url, params, callBack);
                break;
            case PUT:
                mHttp.put(url, params, callBack);
                break;
            case DELETE:
                mHttp.delete(url, callBack);
                break;
            default:
                break;
        }

    }

    /**
     * For POST and PUT, sends paramString as a UTF-8 entity with content type application/json.
     * GET and DELETE send only the URL.
     */
    public void startLoadJson(String url, String paramString, Map<String, String> headMap, Method method) {

        FinalHttp mHttp = new FinalHttp();
        HttpEntity requestEntity = null;
        try {
            requestEntity = new StringEntity(paramString, "utf-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/json");
        headTempMap.put("Accept", "application/json");
        if (headMap != null)
            headTempMap.putAll(headMap);
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            mHttp.addHeader(key, value);

        }
        switch (method) {
            case POST:
                mHttp.post(url, requestEntity, "application/json", callBack);
                break;
            case GET:
                mHttp.get(url, null, callBack);
                break;
            case PUT:
                mHttp.put(url, requestEntity, "application/json", callBack);
                break;
            case DELETE:
                mHttp.delete(url, callBack);
                break;
            default:
                break;
        }

    }

    /**
     * Works like startLoadJson, except that its default Content-Type header is form-urlencoded.
     */
    public void startLoadEntity(String url, String stringEntity, Map<String, String> headMap, Method method) {
        FinalHttp mHttp = new FinalHttp();
        HttpEntity requestEntity = null;
        try {
            requestEntity = new StringEntity(stringEntity, "utf-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/x-www-form-urlencoded");
        headTempMap.put("Accept", "application/json");
        if (headMap != null)
            headTempMap.putAll(headMap);
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            mHttp.addHeader(key, value);

        }
        switch (method) {
            case POST:
                mHttp.post(url, requestEntity, "application/json", callBack);
                break;
            case GET:
                mHttp.get(url, null, callBack);
                break;
            case PUT:
                mHttp.put(url, requestEntity, "application/json", callBack);
                break;
            case DELETE:
                mHttp.delete(url, callBack);
                break;
            default:
                break;
        }

    }

    /**
     * Shortcut with no extra headers, so no Authorization token is sent.
     */
    public void startLoad(String url, Map<String, String> map, Method method) {
        startLoad(url, map, null, method);
    }

    /**
     * A new task is made for each response, because an AsyncTask instance can run only once.
     */
    private void startPaserJSON(String json) {
        new JSONPaserTask().execute(json);
    }

    /**
     * Called on the AsyncTask's background thread with the body, or with an empty string when
     * there is none. Whatever it returns, null included, is passed to OnEnd.
     */
    protected abstract T paserJSON(String string);

    /**
     * Call order for one request: OnStart, then either OnError, or OnSucceed followed by OnEnd
     * with the parsed result. A 401 triggers neither.
     */
    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnEnd(T result);

        void OnError(String errorNo, String strMsg);

        void OnSucceed();
    }

    /**
     * Package-private, so only code in this package, such as the managers, can name it.
     */
    enum Method {
        POST, GET, PUT, DELETE
    }

    /**
     * mOnWebLoadListener is read only in onPostExecute, on the main thread, so whichever listener
     * is set at that moment gets the result.
     */
    class JSONPaserTask extends AsyncTask<String, Void, T> {

        @Override
        protected T doInBackground(String... params) {
            return paserJSON(params[0]);
        }

        @Override
        protected void onPostExecute(T result) {
            super.onPostExecute(result);
            if (mOnWebLoadListener != null)
                mOnWebLoadListener.OnEnd(result);
        }
    }

}
