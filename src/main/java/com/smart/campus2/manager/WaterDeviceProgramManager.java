/*
 * Fetches a water device program record for a machine number and version with an authenticated GET
 * on wdp/{no}/{ver}. The reply text is returned unparsed.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑程序信息管理
 *
 */
public class WaterDeviceProgramManager extends AbstractWebLoadManager<String> {

    /**
     * 获取程序记录
     *
     * @param no  机器编码
     * @param ver 版本（ 0为下载最新版本）
     *            "wdp/{no}/{ ver }"
     */
    public void getProgram(String no, int ver) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // The unencoded path is built first, so if encoding fails there is still a path to send.
        String method = "wdp/" + no + "/" + ver;
        try {
            // The number sits in the path, so it is URL-encoded; for example "A B/1" becomes
            // "A+B%2F1". ver is an int and needs no encoding.
            method = "wdp/" + URLEncoder.encode(no, "utf8") + "/" + ver;
        } catch (UnsupportedEncodingException e) {
            // This is reached only if the charset name is unsupported, and the request then goes
            // out with the raw number.
            e.printStackTrace();
        }
        startLoad(AppContext.API + method, null, headMap, Method.GET);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty replies become null.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
