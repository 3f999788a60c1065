/*
 * Queries coin-operated laundry devices and hair dryers. The two device kinds mirror each other
 * with three request shapes and differ only in the path segment under devs, washs or haird. The
 * shapes are: list the devices on a floor by fid, find a nearby one by device number no, and read
 * the price items. Every method attaches the stored token as Authorization when getOperationResult
 * is non-null and sends a GET through startLoad. paserJSON returns the reply text unchanged, or
 * null when it is empty.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 投币洗衣机管理类
 *
 */
public class WasherManager extends AbstractWebLoadManager<String> {

    /**
     * 获取某个楼层的所有可用洗衣机信息
     *
     * @param fid 楼层ID
     */
    public void getWashers(String fid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // The floor ID is sent as a query parameter named fid, not as a path segment as in
        // ResidenceManager.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fid", fid);
        startLoad(AppContext.API + "devs/washs/floor", map, headMap, Method.GET);
    }

    /**
     * 获取某个楼层上的所有吹风机
     * @param fid 楼层ID
     */
    public void gethairDriers(String fid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // This is the same as getWashers except for the haird segment, so the two must be changed
        // together if the request format changes.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fid", fid);
        startLoad(AppContext.API + "devs/haird/floor", map, headMap, Method.GET);
    }

    /**
     * 查找附近某个号的洗衣机
     *
     * @param no 设备编号
     */
    public void getNearbyWasher(String no) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // The lookup is by device number under the key no, the same key
        // WaterDeviceMachineManager.getNearby uses.
        map.put("no", no);
        startLoad(AppContext.API + "devs/washs/nearby", map, headMap, Method.GET);
    }

    /**
     * 查找附近的一个吹风机
     * @param no 设备编号
     */
    public void getNearbyHairDrier (String no) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("no", no);
        // This is the hair dryer counterpart of getNearbyWasher and differs only in the haird path
        // segment.
        startLoad(AppContext.API + "devs/haird/nearby", map, headMap, Method.GET);
    }

    /**
     * 获取机器价格表
     */
    public void getWasherPrice() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // No parameters are sent, so this request names no floor or device.
        startLoad(AppContext.API + "devs/washs/pay/items", null, headMap, Method.GET);
    }

    /**
     * 获取吹风机价格表
     */
    public void getHairDrierPrice() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        // This is the hair dryer counterpart of getWasherPrice, with the same empty parameter set.
        startLoad(AppContext.API + "devs/haird/pay/items", null, headMap, Method.GET);
    }

    @Override
    protected String paserJSON(String resultString) {
        // A null or empty reply becomes null, and other text passes through.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
