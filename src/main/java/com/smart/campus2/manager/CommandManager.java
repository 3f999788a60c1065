/*
 * Reads and answers commands for one device id: getCMD fetches from devs/{did}/cmd and resloveCMD
 * posts back to the same path. Both use the isRetry overload with retry turned off, which also
 * leaves out the sys, ver, dn and appver headers. Both return the raw body.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class CommandManager extends AbstractWebLoadManager<String> {
    public void getCMD(String did, boolean isNew) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(CommandManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // new_conn is sent as "1" when isNew is true, and "0" otherwise.
        map.put("new_conn", isNew ? "1" : "0");
        startLoad(AppContext.API + "devs/" + did + "/cmd", map, headMap, Method.GET, false);
    }

    public void resloveCMD(String did, String comid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // The command id is sent in the form field v.
        map.put("v", comid);
        startLoad(AppContext.API + "devs/" + did + "/cmd", map, headMap, Method.POST, false);
    }

    @Override
    protected String paserJSON(String string) {

        return TextUtils.isEmpty(string) ? null : string;
    }
}
