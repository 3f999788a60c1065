/*
 * Wraps the refund endpoints under "wdw". It lists past refund requests, reads one request and
 * cancels one. Every call adds the Authorization header when a login result exists and hands back
 * the raw reply through paserJSON.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class RefundHistoryManager extends AbstractWebLoadManager<String> {

    public void getRefundHistory(int pageIndex, int pageSize) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // pageIndex counts from zero: pageIndex 1 with pageSize 15 gives offset 15 and limit 15.
        int ofs = pageIndex * pageSize;
        int lim = pageSize;
        extraRequestMap.put("offset", ofs + "");
        extraRequestMap.put("limit", lim + "");
        Method method = Method.GET;
        startLoad(AppContext.API + "wdw", extraRequestMap, extraHeadMap, method);
    }

    public void getDetail(String id){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.GET;
        // The id is only in the path, and no parameter map is sent.
        startLoad(AppContext.API + "wdw/" + id, null, extraHeadMap, method);
    }

    public void cancelApply(String id){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        // Cancelling uses POST on "wdw/{id}/cancel" with no parameter map; a null id becomes
        // "null" in the path.
        Method method = Method.POST;
        startLoad(AppContext.API + "wdw/" + id + "/cancel", null, extraHeadMap, method);
    }

    @Override
    protected String paserJSON(String json) {
        // A null or empty reply maps to null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return json;
    }
}
