/*
 * Wraps the repair endpoints under "mtnces". It submits a repair form, pages through past repairs,
 * reads one repair, posts an evaluation of it and lists the repair items of a school. Every call
 * adds the Authorization header when a login result exists and returns the raw reply through
 * paserJSON. The upload reply passed to addRepiar and the id used by getRepiarDetail and
 * evaluation come from other calls, so the caller must keep that order.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class MaintenanceManager extends AbstractWebLoadManager<String> {

    /**
     * Posts the repair form to mtnces; res is the reply of an earlier image upload.
     */
    public void addRepiar(String m,String rid,String cntc,String rem,String itns,String res) throws FileNotFoundException {

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // All six form fields are strings sent unchanged, including res, which carries the image
        // upload reply.
        extraRequestMap.put("m",m);
        extraRequestMap.put("rid",rid);
        extraRequestMap.put("rem",rem);
        extraRequestMap.put("cntc",cntc);
        extraRequestMap.put("itns",itns);
        extraRequestMap.put("res", res);
        Method method = Method.POST;
        startLoad(AppContext.API + "mtnces", extraRequestMap, extraHeadMap, method);
    }

    /**
     * Lists repair records with GET on the same path that addRepiar posts to; only the method
     * differs.
     */
    public void getRepiarRecord(int pageIndex,int pageSize){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        // pageIndex counts from zero: pageIndex 3 with pageSize 10 gives offset 30.
        int ofs=pageIndex*pageSize;
        int lim=pageSize;
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        extraRequestMap.put("offset", ofs+"");
        extraRequestMap.put("limit",lim+"");
        Method method = Method.GET;
        startLoad(AppContext.API + "mtnces", extraRequestMap, extraHeadMap, method);
    }

    public void getRepiarDetail(String id){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.GET;
        // The id is only in the path, and no parameter map is sent.
        startLoad(AppContext.API + "mtnces/" + id , null, extraHeadMap, method);
    }

    public void evaluation(String id,int zyjn,int fwtd,int wxsd){

        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // The three int scores are sent as decimal strings next to the id, which also appears in
        // the path "mtnces/{id}/eval".
        extraRequestMap.put("id",id);
        extraRequestMap.put("zyjn",zyjn+"");
        extraRequestMap.put("fwtd",fwtd+"");
        extraRequestMap.put("wxsd",wxsd+"");
        Method method = Method.POST;
        startLoad(AppContext.API + "mtnces/" + id + "/eval", extraRequestMap, extraHeadMap, method);
    }

    public void getRepiars(String sid){
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result=getOperationResult();
        if(result!=null){
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Method method = Method.GET;
        // Lists the repair items of school sid, with no parameters beyond the path.
        startLoad(AppContext.API + "schs/"+sid+"/mtnce/elmts", null, extraHeadMap, method);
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
