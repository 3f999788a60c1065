/*
 * Fetches banners for a school id and type, paged and sent with the stored token. The result is
 * the raw body string, or null when empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class BannerManager extends AbstractWebLoadManager<String> {
    public void getBanner(int pageIndex, int pageSize, String sid, int type) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(BannerManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid);
        map.put("type", type + "");
        // Offset is pageIndex times pageSize, e.g. page 1 with size 5 starts at item 5.
        map.put("offset", pageIndex * pageSize + "");
        map.put("limit", pageSize + "");
        startLoad(AppContext.API + "banner", map, headMap, AbstractWebLoadManager.Method.GET);
    }

    @Override
    protected String paserJSON(String string) {
        return TextUtils.isEmpty(string) ? null : string;
    }
}
