/*
 * Reads and changes the signed-in user's account: fetching and updating the profile, uploading an
 * avatar, checking the password and reading the share amount. Each method builds the same
 * Authorization header from getOperationResult, then picks the startLoad variant that fits the
 * payload. That is no payload, a parameter map, a file map, or, for set, a raw JSON string through
 * startLoadJson. Responses come back unparsed from paserJSON.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.bean.School;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户管理类
 *
 */
public class UserManager extends AbstractWebLoadManager<String> {

    private static School _school = new School();

    /**
     * 获取当前用户信息
     */
    public void getUserInfo() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // The path names no user ID, and only the Authorization header goes with the GET.
        startLoad(AppContext.API + "user", null, headMap, Method.GET);
    }

    /**
     * 设置当前用户的信息
     *
     * @param json 用户信息的JSON字符串
     */
    public void set(String json) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // The JSON text is handed to startLoadJson as one string rather than as a parameter map,
        // so callers must serialize the user data first.
        startLoadJson(AppContext.API + "user", json, headMap, Method.POST);
    }

    /**
     * 更新用户头像
     *
     * @param file 被上传的文件
     * @throws FileNotFoundException
     */
    public void updateUserPic(File file) throws FileNotFoundException {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, File> map = new HashMap<String, File>();
        // The avatar file goes into a file map under a fixed key, with null plain parameters, and
        // is posted to user/ava.
        map.put("1211", file);
        startLoad(AppContext.API + "user/ava", null, map, headMap, Method.POST);
    }

    /**
     * 验证密码是否正确
     *
     * @param v 用户输入的密码
     */
    public void verifyPwd(String v) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // The password is sent as a POST parameter named v, not in the URL.
        map.put("v", v);
        startLoad(AppContext.API + "user/verify/pwd", map, headMap, Method.POST);
    }

    /**
     * 获取分享金额
     */
    public void getShareMoney() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // Sent as a POST with no parameters.
        startLoad(AppContext.API + "user/share", null, headMap, Method.POST);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty text gives null, and other text is returned without parsing.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
