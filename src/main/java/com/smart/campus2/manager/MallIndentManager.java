/*
 * Reads mall orders from "sods". getMallIndentList fetches one page with GET, and
 * getMallIndentDetails fetches one order by code. Both add the Authorization header when a login
 * result exists and return the raw reply.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class MallIndentManager extends AbstractWebLoadManager<String> {

    public void getMallIndentList(int pageIndex,int pageSize){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // pageIndex counts from zero: pageIndex 2 with pageSize 10 gives offset 20 and limit 10.
        int ofs=pageIndex*pageSize;
        int lim=pageSize;
        extraRequestMap.put("offset", ofs + "");
        extraRequestMap.put("limit",lim+"");
        Method method = Method.GET;
        startLoad(AppContext.API + "sods", extraRequestMap, extraHeadMap, method);
    }

    public void getMallIndentDetails(String code){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // The order code is sent both as the "code" parameter and as the last path segment of
        // "sods/{code}".
        extraRequestMap.put("code",code);
        Method method = Method.GET;
        startLoad(AppContext.API + "sods/"+code, extraRequestMap, extraHeadMap, method);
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
