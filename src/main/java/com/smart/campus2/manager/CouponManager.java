/*
 * Builds and starts the coupon requests. getCoupon reads one page of the list at "cpn" with GET,
 * and accept posts to "cpn/ap/{id}/{tel}". Both add a token-type-plus-token Authorization header
 * when a login result exists. Replies go through paserJSON unparsed.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class CouponManager extends AbstractWebLoadManager<String> {

    /**
     * The offset argument acts as a page number: offset 2 with limit 10 sends offset 20.
     */
    public void getCoupon(int offset,int limit){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        // With no login result the header map stays empty, and the request is still started.
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        int ofs=offset*limit;
        int lim=limit;
        extraRequestMap.put("offset", ofs+"");
        extraRequestMap.put("limit", lim + "");
        Method method = Method.GET;
        startLoad(AppContext.API +"cpn", extraRequestMap,extraHeadMap, method);
    }

    public void accept(int id, String tel){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // id and tel are sent both in the request map and in the path.
        extraRequestMap.put("id", id + "");
        extraRequestMap.put("tel",tel);
        Method method = Method.POST;
        startLoad(AppContext.API + "cpn/ap/" + id + "/" + tel, extraRequestMap, extraHeadMap, method);
    }

    @Override
    protected String paserJSON(String json) {
        // Returns null for a null or empty reply and otherwise passes the raw JSON text through
        // unchanged.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        return json;
    }
}
