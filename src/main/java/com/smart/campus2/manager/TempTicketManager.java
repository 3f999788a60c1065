/*
 * Checks for a temporary ticket and accepts one. Both calls use the tks/ft path: check reads
 * tks/ft/chk with GET, and accept posts to tks/ft. Neither sends parameters. The stored token is
 * attached as Authorization when present, and paserJSON returns the reply as raw text, or null
 * when it is empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 临时票据管理类
 *
 */
public class TempTicketManager extends AbstractWebLoadManager<String> {

    /**
     * 检查是否有临时票据存在
     */
    public void check() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // null is passed for parameters, so the request carries only the Authorization header.
        startLoad(AppContext.API + "tks/ft/chk", null, headMap, Method.GET);
    }

    /**
     * 接受临时票据管理
     */
    public void accept() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // POST with no parameters, to the base path that check extends with chk.
        startLoad(AppContext.API + "tks/ft", null, headMap, Method.POST);
    }

    @Override
    protected String paserJSON(String resultString) {
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
