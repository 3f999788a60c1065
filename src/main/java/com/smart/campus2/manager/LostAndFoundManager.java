/*
 * Wraps the lost-and-found endpoints. It lists entries, reads one entry, deletes one, creates one
 * and closes one. Every call adds the Authorization header when a login result exists and hands
 * back the raw reply through paserJSON. The detail, delete and close calls send no parameter map,
 * so all their input is in the path.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class LostAndFoundManager extends AbstractWebLoadManager<String> {

    public void getLafs(int pageIndex, int pageSize,String status,String key) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // pageIndex counts from zero: pageIndex 1 with pageSize 20 gives offset 20 and limit 20.
        int ofs = pageIndex * pageSize;
        int lim = pageSize;
        extraRequestMap.put("limit", lim + "");
        extraRequestMap.put("offset", ofs + "");
        // status and key are passed through unchanged, so the caller decides the filter and search
        // text.
        extraRequestMap.put("status",status);
        extraRequestMap.put("key",key);
        Method method = Method.GET;
        startLoad(AppContext.API + "lafs", extraRequestMap, extraHeadMap, method);
    }

    /**
     * Reads one entry from "lafs/{id}" with GET. A null id becomes the text "null" in the path.
     */
    public void getLafsDetail(String id){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.GET;
        startLoad(AppContext.API + "lafs/"+id, null, extraHeadMap, method);
    }
    /**
     * Uses the same "lafs/{id}" path as getLafsDetail, but with DELETE, so only the method tells
     * the two calls apart.
     */
    public void deleteLafs(int id){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.DELETE;
        startLoad(AppContext.API + "lafs/"+id, null, extraHeadMap, method);
    }
    /**
     * Posts a new entry to "lafs". The int tp is sent as its decimal string, and res is passed
     * through unchanged.
     */
    public void createLafs(String nm,String cntc,String addr,int tp,String res){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        extraRequestMap.put("nm",nm);
        extraRequestMap.put("cntc",cntc);
        extraRequestMap.put("addr",addr);
        extraRequestMap.put("tp",tp+"");
        extraRequestMap.put("res",res);
        Method method = Method.POST;
        startLoad(AppContext.API + "lafs", extraRequestMap, extraHeadMap, method);
    }
    /**
     * Closes an entry with PUT on "lafs/{id}/cls", with no parameter map.
     */
    public void closeLafs(String id){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.PUT;
        startLoad(AppContext.API + "lafs/"+id + "/cls", null, extraHeadMap, method);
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
