/*
 * Registers the current device by a PUT to usrdevs, sending device ID, push registration ID,
 * device name and tag as parameters. The stored token goes in as Authorization when available, and
 * the reply is returned as raw text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户设备信息管理类
 *
 */
public class UserDeviceManager extends AbstractWebLoadManager<String> {

    /**
     * 注册用户设备
     *
     * @param deviceId    设备ID
     * @param registrarId 推送注册ID
     * @param deviceName  设备标识信息
     * @param tag         标签
     *                    {   "id": "设备ID",
     *                    "rid": "推送注册ID",
     *                    "name": "设备标识信息",
     *                    "tag": "标签"
     *                    }
     *                    usrdevs
     */
    public void register(String deviceId, String registrarId, String deviceName, String tag) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // Values are put in as given, so a null argument is stored as a null map value, and
        // startLoad decides how to handle it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", deviceId);
        map.put("rid", registrarId);
        map.put("name", deviceName);
        map.put("tag", tag);
        startLoad(AppContext.API + "usrdevs", map, headMap, Method.PUT);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty replies map to null, and any other reply passes through untouched.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
