package com.smart.campus2.request;

import com.smart.campus2.manager.UploadingBitmapManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads one image (res).
 */
public class UploadRequest {
    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback gets the server's reply as a String, which names the stored image, or null for
     * an empty body.
     */
    public void upload(File file) throws FileNotFoundException {
        UploadingBitmapManager manager = new UploadingBitmapManager();
        manager.setOnWebLoadListener(new RequestListener<Object>(callback) {
            @Override
            public void OnEnd(Object result) {
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
        manager.uploadingBitmap(file);
    }
}
