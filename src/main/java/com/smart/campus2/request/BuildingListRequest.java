/*
 * Asks a MaintenanceManager for the repair items of the user's school and hands the Gson-parsed
 * list to the RequestCallback.
 */
package com.smart.campus2.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.bean.Res;
import com.smart.campus2.manager.MaintenanceManager;

import java.util.List;

/**
 * Repair items of the user's school (schs/{sid}/mtnce/elmts).
 */
public class BuildingListRequest {
    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback gets a List of Res, or null for an empty body.
     */
    public void requestList() {
        // Each call uses a new manager, so each request keeps its own listener.
        MaintenanceManager manager = new MaintenanceManager();
        // Errors go to the callback held when requestList ran; results go to whatever the field
        // holds when the reply arrives.
        manager.setOnWebLoadListener(new RequestListener<String>(callback) {
            @Override
            public void OnEnd(String result) {
                // The TypeToken carries the generic List<Res> type for Gson.
                List<Res> list = TextUtils.isEmpty(result) ? null
                        : new Gson().<List<Res>>fromJson(result, new TypeToken<List<Res>>() {
                        }.getType());
                if (callback != null)
                    callback.onSuccess(list);
            }
        });
        manager.getRepiars(AppPreference.I().getSchoolId());
    }
}
