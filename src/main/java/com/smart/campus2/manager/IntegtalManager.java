/*
 * Reads one page of the points history from "itgl/his" with GET. It adds the Authorization header
 * when a login result exists and returns the reply as raw text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class IntegtalManager extends AbstractWebLoadManager<String> {

    public void getItglIndent(int pageIndex, int pageSize){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // pageIndex counts from zero: pageIndex 0 with pageSize 15 gives offset 0, and pageIndex 2
        // gives offset 30.
        int ofs=pageIndex*pageSize;
        int lim=pageSize;
        extraRequestMap.put("offset", ofs + "");
        extraRequestMap.put("limit", lim+ "");
        // status is always "all", and the "no" parameter is always sent with an empty value.
        extraRequestMap.put("status","all");
        extraRequestMap.put("no","");
        Method method = Method.GET;
        startLoad(AppContext.API + "itgl/his", extraRequestMap, extraHeadMap, method);
    }

    @Override
    protected String paserJSON(String json) {
        // A null or empty reply maps to null.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        return json;
    }
}
