/*
 * Places a mall order by posting the product id, count and use_itgl to "sods". It adds the
 * Authorization header when a login result exists and returns the raw reply.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class MallNewIndentManager extends AbstractWebLoadManager<String> {

    public void NewMallIndet(String pid,int count,int use_itgl){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        extraRequestMap.put("pid",pid);
        // count and use_itgl are ints sent as decimal strings, so count 2 becomes "2".
        extraRequestMap.put("count",count+"");
        extraRequestMap.put("use_itgl",use_itgl+"");
        Method method = Method.POST;
        // This POST shares the "sods" path with the order list, which MallIndentManager reads with
        // GET.
        startLoad(AppContext.API + "sods", extraRequestMap, extraHeadMap, method);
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
