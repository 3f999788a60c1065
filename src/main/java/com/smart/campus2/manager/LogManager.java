/*
 * Posts one operation log entry to "log" with the outcome, reason, device id, content and mobile
 * number. It adds the Authorization header when a login result exists and returns the reply as raw
 * text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class LogManager extends AbstractWebLoadManager<String> {

    public void report(boolean success,String reason,String deviceId,String content,String mobile){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // The boolean becomes "1" for true and "-1" for false.
        extraRequestMap.put("status",success==true?"1":"-1");
        // The string arguments go into the map unchanged, so a null argument is stored as a null
        // value.
        extraRequestMap.put("reason",reason);
        extraRequestMap.put("device",deviceId);
        extraRequestMap.put("content",content);
        extraRequestMap.put("mobile",mobile);
        Method method = Method.POST;
        startLoad(AppContext.API + "log", extraRequestMap, extraHeadMap, method);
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
