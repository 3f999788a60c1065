/*
 * Looks up water machines for the signed-in user: a nearby machine by its barcode number, the
 * user's bound device records, and the user's commonly used devices. All three methods build the
 * Authorization header from the stored token when present and send a GET under devs through
 * startLoad. paserJSON returns the raw reply.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 机器信息管理类
 *
 */
public class WaterDeviceMachineManager extends AbstractWebLoadManager<String> {

    /**
     * 获取附近的设备
     *
     * @param no 设备编号（条码）
     *           machs/nearby?no={no}
     */
    public void getNearby(String no) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        Map<String, String> map = new HashMap<String, String>();
        // The scanned number goes in a query parameter named no. By contrast,
        // WaterDeviceProgramManager.getProgram puts a number into the path and URL-encodes it
        // itself.
        map.put("no", no);
        startLoad(AppContext.API + "devs/machs/nearby", map, headMap, Method.GET);
    }

    /**
     * 获取用户已经绑定设备的记录
     */
    public void getBindedDevice() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // No parameters are sent; the request carries only headers.
        startLoad(AppContext.API + "devs/rm_def", null, headMap, Method.GET);
    }

    /**
     * 获取用户常用的设备
     */
    public void getCommonDevices() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // No parameters are sent, as in getBindedDevice; only the path differs.
        startLoad(AppContext.API + "devs/machs/rctl", null, headMap, Method.GET);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty text becomes null, and any other text is returned for callers to parse.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
