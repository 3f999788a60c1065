/*
 * Requests version information without a token and parses the body into a Version with Gson, or
 * returns null when the body is empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.smart.campus2.AppContext;
import com.smart.campus2.bean.Version;

public class AppUpdateManager extends AbstractWebLoadManager<Version> {
    public void getVersion() {
        startLoad(AppContext.API + "v", null, AbstractWebLoadManager.Method.GET);
    }

    @Override
    protected Version paserJSON(String string) {
        Version version;
        if (TextUtils.isEmpty(string)) {
            version = null;
        } else {
            Gson gson = new Gson();
            version = gson.fromJson(string, Version.class);
        }
        return version;
    }
}
