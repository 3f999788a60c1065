/*
 * Loads a school's announcements. No Authorization header is sent, because the three-argument
 * startLoad is used.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppContext;
import com.smart.campus2.bean.Annoucement;

import java.util.List;

public class AnnoucementManager extends AbstractWebLoadManager<List<Annoucement>> {
    public void getAnnoucements(String sid) {
        startLoad(AppContext.API + "schs/" + sid + "/asmts", null, AbstractWebLoadManager.Method.GET);
    }

    @Override
    protected List<Annoucement> paserJSON(String string) {
        List<Annoucement> list = null;
        if (TextUtils.isEmpty(string))
            return null;
        Gson gson = new Gson();
        // The TypeToken keeps the generic type, so Gson builds a List of Annoucement from a JSON
        // array.
        list = gson.fromJson(string, new TypeToken<List<Annoucement>>() {
        }.getType());
        return list;
    }
}
