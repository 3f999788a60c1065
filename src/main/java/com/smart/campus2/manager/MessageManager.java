/*
 * Wraps the message endpoints. getMessages reads one page from "mes", and updateMessage and
 * deleteMessage act on "mes/{id}". Every call adds the Authorization header when a login result
 * exists and returns the raw reply through paserJSON.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class MessageManager extends AbstractWebLoadManager<String> {

    public void getMessages(int pageIndex, int pageSize) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        // pageIndex counts from zero: pageIndex 4 with pageSize 10 gives offset 40 and limit 10.
        int ofs = pageIndex * pageSize;
        int lim = pageSize;
        extraRequestMap.put("offset", ofs + "");
        extraRequestMap.put("limit", lim + "");
        Method method = Method.GET;
        startLoad(AppContext.API + "mes", extraRequestMap, extraHeadMap, method);
    }

    public void updateMessage(int id) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        // A PUT on the message path with no parameter map, so the id in the path is the whole
        // request input.
        Method method = Method.PUT;
        startLoad(AppContext.API + "mes/" + id, null, extraHeadMap, method);
    }

    public void deleteMessage(int id) {
        Map<String, String> extraHeadMap = new HashMap<String, String>();
        OperationResult result = getOperationResult();
        if (result != null) {
            extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        // The same "mes/{id}" path as updateMessage, but with DELETE; only the method separates
        // the two.
        Method method = Method.DELETE;
        startLoad(AppContext.API + "mes/" + id, null, extraHeadMap, method);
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
