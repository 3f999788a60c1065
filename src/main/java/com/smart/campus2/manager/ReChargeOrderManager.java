/*
 * Starts a recharge order and reads the recharge settings. charge posts the amount, channel and
 * item id to "rods", and getChargeInfo reads "rcg/cfg" with GET. Both add the Authorization header
 * when a login result exists and return the raw reply.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class ReChargeOrderManager extends AbstractWebLoadManager<String> {

    public void charge(double amt,String chan, String itm_id){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // The double is turned into text by Double.toString, so 50 becomes "50.0", 0.1 stays
        // "0.1", and 10000000 becomes "1.0E7".
        extraRequestMap.put("amt",amt + "");
        extraRequestMap.put("chan", chan);
        extraRequestMap.put("itm_id", itm_id);
        Method method = Method.POST;
        startLoad(AppContext.API+"rods", extraRequestMap,extraHeadMap, method);
    }

    public void getChargeInfo(){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.GET;
        // No parameters are sent; only the header goes with the GET.
        startLoad(AppContext.API + "rcg/cfg", null, extraHeadMap, method);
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
