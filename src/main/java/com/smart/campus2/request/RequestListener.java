package com.smart.campus2.request;

import android.text.TextUtils;

import com.smart.campus2.manager.AbstractWebLoadManager;

/**
 * Manager listener that passes an error to the request callback: the server's message, or the
 * error number when there is none.
 */
abstract class RequestListener<T> implements AbstractWebLoadManager.OnWebLoadListener<T> {
    private RequestCallback requestCallback;

    RequestListener(RequestCallback callback) {
        this.requestCallback = callback;
    }

    @Override
    public void OnStart() {
    }

    @Override
    public void OnSucceed() {
    }

    @Override
    public void OnError(String errorNo, String strMsg) {
        if (requestCallback != null)
            requestCallback.onFailed(TextUtils.isEmpty(strMsg) ? errorNo : strMsg);
    }
}
