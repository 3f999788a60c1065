/*
 * Fetches the question-and-answer list of one school from "schs/{sid}/qas" in a single GET, adding
 * the Authorization header only when a login result exists. The reply is returned as raw text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class HotProblemManager extends AbstractWebLoadManager<String> {

    public void getHotProblem(String sid) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // Paging is fixed at offset 0 and limit 1000, so one call asks for up to 1000 entries,
        // whatever their status.
        extraRequestMap.put("limit", "1000");
        extraRequestMap.put("offset", "0");
        extraRequestMap.put("status", "all");
        Method method = Method.GET;
        // sid is joined into the path as is, so a null sid yields "schs/null/qas".
        startLoad(AppContext.API + "schs/" + sid + "/qas", extraRequestMap, extraHeadMap, method);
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
