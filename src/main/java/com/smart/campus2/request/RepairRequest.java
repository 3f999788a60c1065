package com.smart.campus2.request;

import com.smart.campus2.manager.MaintenanceManager;

import java.io.FileNotFoundException;

/**
 * Sends a repair request (mtnces).
 */
public class RepairRequest {
    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * dormitory is the room id and image the reply of an earlier upload. On success the callback
     * gets the response body, "" when it is empty.
     */
    public void submitRepair(String mobile, String dormitory, String name, String remark, String items,
            String image) throws FileNotFoundException {
        MaintenanceManager manager = new MaintenanceManager();
        manager.setOnWebLoadListener(new RequestListener<String>(callback) {
            @Override
            public void OnEnd(String result) {
                if (callback != null)
                    callback.onSuccess(result == null ? "" : result);
            }
        });
        manager.addRepiar(mobile, dormitory, name, remark, items, image);
    }
}
