package com.smart.campus2.request;

/**
 * Result of one request, delivered on the main thread.
 */
public interface RequestCallback {
    void onSuccess(Object data);

    void onFailed(Object error);
}
