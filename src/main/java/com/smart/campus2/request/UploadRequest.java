package com.smart.campus2.request;

import com.google.gson.Gson;
import com.smart.campus2.bean.SimpleModel;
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
     * The callback gets the stored image's path, the v of the server's SimpleModel reply, or null
     * for an empty body.
     */
    public void upload(File file) throws FileNotFoundException {
        UploadingBitmapManager manager = new UploadingBitmapManager();
        manager.setOnWebLoadListener(new RequestListener<Object>(callback) {
            @Override
            public void OnEnd(Object result) {
                if (callback != null)
                    callback.onSuccess(result == null ? null : new Gson().fromJson(result.toString(), SimpleModel.class).get());
            }
        });
        manager.uploadingBitmap(file);
    }
}
