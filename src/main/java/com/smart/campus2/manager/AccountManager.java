/*
 * Fetches the user's account history and balance with authenticated GET requests. Each result is
 * the raw body as a string, or null when the body is empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class AccountManager extends AbstractWebLoadManager<String> {
    public void getHistory(int pageIndex, int pageSize) {
        Map<String, String> headMap = new HashMap<String, String>();
        // Without a stored login, headMap stays empty and the request goes out with no token.
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AccountManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        Map<String, String> map = new HashMap<String, String>();
        // The page index is zero-based: page 2 with size 10 gives offset 20 and limit 10.
        map.put("offset", pageIndex * pageSize + "");
        map.put("limit", pageSize + "");
        startLoad(AppContext.API + "act/his", map, headMap, AbstractWebLoadManager.Method.GET);
    }

    public void getBlance() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put(AccountManager.TOKEN,
                    operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        startLoad(AppContext.API + "act/bal", null, headMap, AbstractWebLoadManager.Method.GET);
    }
    @Override
    protected String paserJSON(String string) {
        return TextUtils.isEmpty(string) ? null : string;
    }
}
