/*
 * Sends form-encoded requests through one static AsyncHttpClient and forwards its callbacks to an
 * OnWebLoadListener. StartLoad builds the form parameters and headers, adds the stored login token
 * if asked, and passes this handler to the client. The client then calls onStart and later
 * onSuccess or onFailure. These relay to the listener as OnStart, OnSuccess with the raw body, or
 * OnError with the server's Message field. Set the listener before StartLoad, because each
 * callback calls it without a check. The client is static, so its headers are shared by every
 * handler instance.
 */
package com.smart.campus2.http;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.http.ssl.SSLTwoSocketFactory;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

public class AbstractHttpResponseHandler extends AsyncHttpResponseHandler {

    public final static String TOKEN = "Authorization";

    /**
     * Shared by every instance, so headers added in StartLoad stay on this client for later
     * requests until they are removed.
     */
    private static AsyncHttpClient http = new AsyncHttpClient();

    static {
        // The timeout is in milliseconds, so this is 100 seconds.
        http.setTimeout(100000);
        http.setSSLSocketFactory(SSLTwoSocketFactory.getSocketFactory());
    }

    private String Tag = AbstractHttpResponseHandler.class.getSimpleName();
    // 回调
    private OnWebLoadListener mOnWebLoadListener;

    public void setOnWebLoadListener(OnWebLoadListener webLoadListener) {
        mOnWebLoadListener = webLoadListener;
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

    @Override
    public void onStart() {
        super.onStart();
        mOnWebLoadListener.OnStart();

    }

    @Override
    public void onFailure(int stateCode, Header[] headers, byte[] data, Throwable throwable) {
        // A null body gives a null string, which Gson turns into a null Error, so the listener
        // then gets a null message.
        String strMsg = data == null ? null : new String(data);
        Error mError;
        try {
            mError = new Gson().fromJson(strMsg, Error.class);
        } catch (Exception e) {
            mError = new Error();
            mError.Message = "异常，请重试";
        }
        mOnWebLoadListener.OnError(stateCode, mError != null ? mError.Message : null);
    }

    @Override
    public void onSuccess(int stateCode, Header[] headers, byte[] data) {
        String jsonResult = data == null ? null : new String(data);
        // The body is passed on unparsed, decoded with the platform default charset.
        mOnWebLoadListener.OnSuccess(stateCode, jsonResult);
    }

    public void StartLoad(String url, boolean isAddHeader, Map<String, String> map, Method method) {
        RequestParams params = new RequestParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> headTempMap = new HashMap<String, String>();
        headTempMap.put("Content-Type", "application/x-www-form-urlencoded");
        headTempMap.put("Accept", "application/json");
        if (isAddHeader) {
            // With no stored login the request still goes out, just without the token header. The
            // value is token_type, a space, then access_token, e.g. "Bearer abc".
            OperationResult operationResult = getOperationResult();
            if (operationResult == null)
                Log.e(Tag, "you have not login");
            else
                headTempMap.put(TOKEN,
                        operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // Clears a token that an earlier call left on the shared client, so a request without
        // isAddHeader, or one made while logged out, sends no token.
        http.removeHeader(TOKEN);
        for (Map.Entry<String, String> me : headTempMap.entrySet()) {
            String key = me.getKey();

            String value = me.getValue();

            http.addHeader(key, value);

        }

        Log.e(Tag, "HTTP REQUST:【" + method + "】" + url);
        switch (method) {
            case GET:
                http.get(url, params, this);
                break;
            case POST:
                http.post(url, params, this);
                break;
            case PUT:
                http.put(url, params, this);
                break;
            case DELETE:
                http.delete(url, params, this);
                break;
            default:
                break;
        }

    }

    /**
     * Gson fills Message from the error body's key of the same name.
     */
    private class Error {
        public String Message;
    }

    public enum Method {
        GET, POST, PUT, DELETE
    }
}
