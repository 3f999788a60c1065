/*
 * Reads account data. getHistory fetches one page of the history from "act/his", and getBlance
 * reads the balance from "act/bal", both with GET. Each adds the Authorization header when a login
 * result exists and returns the raw reply through paserJSON.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class RegManager  extends AbstractWebLoadManager<String> {

   public void getHistory(int pageIndex,int pageSize){

       Map<String, String> extraHeadMap = new HashMap<String, String>();
       OperationResult result=getOperationResult();
       if(result!=null){
           extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
       }
       Map<String, String> extraRequestMap = new HashMap<String, String>();
       // pageIndex counts from zero: pageIndex 2 with pageSize 20 gives offset 40 and limit 20.
       int ofs=pageIndex*pageSize;
       int lim=pageSize;
       extraRequestMap.put("offset",ofs+"");
       extraRequestMap.put("limit",lim+"");
       Method method = Method.GET;
       startLoad(AppContext.API+"act/his", extraRequestMap,extraHeadMap, method);
   }

    public void getBlance(){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
         Method method = Method.GET;
         // The balance request sends no parameter map, only the header.
         startLoad(AppContext.API + "act/bal", null, extraHeadMap, method);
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
