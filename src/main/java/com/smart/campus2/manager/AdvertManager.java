/*
 * Advert requests: a list with paging, type and mode filters, reading or posting one advert by id,
 * and a detail lookup. Each sends the stored token when there is one. Bodies come back as raw
 * strings, or null when empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class AdvertManager extends AbstractWebLoadManager<String> {
    public void getAds(int pageIndex, int pageSize, int type, int mode) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AdvertManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // Offset counts items, not pages: pageIndex 3 with pageSize 20 gives offset 60.
        map.put("offset", pageIndex * pageSize + "");
        map.put("limit", pageSize + "");
        map.put("type", type + "");
        map.put("mode", mode + "");
        startLoad(AppContext.API + "ads", map, headMap, AbstractWebLoadManager.Method.GET);
    }

    /**
     * Uses the same path as postAds; only the HTTP method tells them apart.
     */
    public void getAdsStatus(String id) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AdvertManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        startLoad(AppContext.API + "ads/" + id, null, headMap, AbstractWebLoadManager.Method.GET);
    }

    public void postAds(String id) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AdvertManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // A POST with no form parameters, because the params map is null.
        startLoad(AppContext.API + "ads/" + id, null, headMap, AbstractWebLoadManager.Method.POST);
    }

    public void getIntegralDetail() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AdvertManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        startLoad(AppContext.API + "ads/int/detail", null, headMap, AbstractWebLoadManager.Method.GET);
    }

    @Override
    protected String paserJSON(String string) {
        return TextUtils.isEmpty(string) ? null : string;
    }
}
