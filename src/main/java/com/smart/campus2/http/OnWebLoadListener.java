/*
 * Listener for AbstractHttpResponseHandler: only OnError and OnSuccess must be implemented, and
 * the other hooks default to no-ops.
 */
package com.smart.campus2.http;

public abstract class OnWebLoadListener {

    public void OnStart() {
    }

    public void OnEnd() {
    }

    public void OnProgress(long count, long current) {
    }

    public abstract void OnError(int stateCode, String strMsg);

    public abstract void OnSuccess(int stateCode, String jsonResult);
}
