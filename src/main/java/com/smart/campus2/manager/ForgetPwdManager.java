/*
 * Drives password recovery without any login header. getForgetPwdCode sends only the number "m"
 * with GET, and resetPwd sends "m", "cd" and "new" with PUT. Both calls use the same path,
 * "pwd/fgt", and differ only in method and parameters.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdManager extends AbstractWebLoadManager<String> {

    public void getForgetPwdCode(String m) {
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        extraRequestMap.put("m", m);
        Method method = Method.GET;
        // The header map is null, not empty, because no token exists before a password is
        // recovered.
        startLoad(AppContext.API + "pwd/fgt", extraRequestMap, null, method);
    }

    public void resetPwd(String m, String cd, String newpwd) {
        Map<String, String> extraRequestMap = new HashMap<String, String>();
        extraRequestMap.put("m", m);
        extraRequestMap.put("cd", cd);
        extraRequestMap.put("new", newpwd);
        Method method = Method.PUT;
        startLoad(AppContext.API + "pwd/fgt", extraRequestMap, null, method);
    }

    @Override
    protected String paserJSON(String json) {
        // A null or empty reply maps to null, and any other text is returned as is.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return json;
    }
}
