/*
 * Requests the instruction list for one device type from "instru" with GET, adding the
 * Authorization header only when a login result exists. The reply is handed back as raw text, or
 * as null when it is empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class DeveiceInstructionsManager extends AbstractWebLoadManager<String> {

    public void getInstructions(int type) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // The numeric type is sent as its decimal string, so type 3 becomes "3".
        extraRequestMap.put("type", type + "");

        Method method = Method.GET;
        startLoad(AppContext.API + "instru", extraRequestMap, extraHeadMap, method);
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
