package com.smart.campus2.http;

/**
 * Callbacks of one FinalHttp request, all delivered on the main thread: onStart first, then either
 * onSuccess with the response body (a String, "" when the body is empty) or onFailure.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status and strMsg the response body when the server answered with a
     * status of 300 or more; when no answer came, t is the I/O exception, errorNo is 0 and strMsg
     * its message.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
