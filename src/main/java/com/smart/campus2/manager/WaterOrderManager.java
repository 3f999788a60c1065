/*
 * Covers the water-device order lifecycle over the wods resource. It lists and reads orders, and
 * creates an order for a device, optionally with a product or a washer price item. It also
 * confirms payment and runs pre-checkout and checkout against a balance. Confirm, precheck and
 * checkout name an order by its hex string in the path, while the list uses query parameters and
 * the detail uses the order code. Each method attaches the stored token as Authorization when
 * getOperationResult returns one, and paserJSON returns the raw reply text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 机器工作订单信息管理类
 *
 */
public class WaterOrderManager extends AbstractWebLoadManager<String> {

    /**
     * 获取订单列表
     * wods?limit={limit}&offset={offset}&status={status}&no={no}
     *
     * @param pageIndex  当前页码
     * @param pageSize   每页大小
     * @param status     订单状态
     * @param hardwareNO 机器编号
     */
    public void getOrders(int pageIndex, int pageSize, String status, String hardwareNO) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // pageIndex 1 with pageSize 20 gives offset 20 and limit 20.
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        // status and no are put in as given, including null values.
        map.put("status", status);
        map.put("no", hardwareNO);
        startLoad(AppContext.API + "wods", map, headMap, Method.GET);
    }

    /**
     * 获取订单详情
     * wods/{code}
     *
     * @param code 订单号
     */
    public void getDetail(String code) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // The order code is the last path segment, and no parameters are sent.
        startLoad(AppContext.API + "wods/" + code, null, headMap, Method.GET);
    }

    /**
     * 创建订单
     * wods
     *
     * @param hardwareId 设备ID
     * @param pid        商品ID （洗衣机订单不用传该字段）
     */
    public void create(String hardwareId, String pid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // d_id is always sent.
        map.put("d_id", hardwareId);
        // TextUtils.isEmpty covers both null and "", so either one leaves p_id out entirely
        // instead of sending an empty value.
        if (!TextUtils.isEmpty(pid)) {
            map.put("p_id", pid);
        }
        startLoad(AppContext.API + "wods", map, headMap, Method.POST);
    }

    /**
     * 创建洗衣机使用订单
     *
     * @param hardwareId 设备ID
     * @param pid        程序价格表中选的投币价格ID
     */
    public void createWasherOrder(String hardwareId, int pid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("d_id", hardwareId);
        // Unlike create, p_id is always sent here, as the int turned to text; for example 3
        // becomes "3". Both methods post to the same wods path.
        map.put("p_id", "" + pid);
        startLoad(AppContext.API + "wods", map, headMap, Method.POST);
    }

    /**
     * 确认支付
     * wods/cnf_dep/{hex}
     *
     * @param hex 口令密串
     */
    public void confirm(String hex) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // A PUT with no parameters; the hex string in the path is the only order-specific data
        // sent.
        startLoad(AppContext.API + "wods/cnf_dep/" + hex, null, headMap, Method.PUT);
    }

    /**
     * 结算
     * wods/checkout/{hex}
     *
     * @param hex 口令密串
     * @param bal 余额
     */
    public void checkout(String hex, BigDecimal bal) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // bal must not be null, because calling toString on it throws before any request is built.
        // BigDecimal keeps its scale, so 5.50 is sent as "5.50".
        map.put("bal", bal.toString());
        // hex is sent both in the path and as a parameter.
        map.put("hex", hex);
        startLoad(AppContext.API + "wods/checkout/" + hex, map, headMap, Method.POST);
    }

    /**
     * 预结算
     * wods/precheckout/{hex}
     *
     * @param hex 口令密串
     * @param bal 余额
     */
    public void precheck(String hex, BigDecimal bal) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("bal", bal.toString());
        map.put("hex", hex);
        // This sends the same parameters as checkout but posts to precheckout; only that path
        // segment differs.
        startLoad(AppContext.API + "wods/precheckout/" + hex, map, headMap, Method.POST);
    }


    @Override
    protected String paserJSON(String resultString) {
        // An empty or null reply becomes null; otherwise the text is returned for the caller to
        // parse.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
