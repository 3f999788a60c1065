/*
 * Queries a school's shop products: a paged list filtered by status, and the detail of one
 * product. Both methods build an Authorization header from the stored token when present and send
 * a GET through startLoad under schs/{sid}/ps. paserJSON returns the raw response text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 外卖送药商品管理类
 *
 */
public class SalesProductManager extends AbstractWebLoadManager<String> {
    /**
     * 获取商店中某学校的所有商品信息
     *
     * @param sid       学校id
     * @param pageIndex 当前页码
     * @param pageSize  每页大小
     * @param status    商品状态 ( 0隐藏, 1待上架, 2正常, 3暂停 )
     * <p>
     * schs/{sid}/ps?offset={offset}&limit={limit}&
     * status={status}
     */
    public void getProductList(String sid, int pageIndex, int pageSize, String status) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // pageIndex 3 with pageSize 15 gives offset 45 and limit 15.
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        // status is passed through as given text, so callers must pass a documented code as a
        // string, for example "2".
        map.put("status", status);
        startLoad(AppContext.API + "schs/" + sid + "/ps", map, headMap, Method.GET);
    }

    /**
     * 获取某个商品的详情
     *
     * @param sid 学校id
     * @param pid 商品id
     */
    public void getProductDetail(String sid, String pid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        Map<String, String> map = new HashMap<String, String>();
        // sid and pid go both into the path and into the parameter map, so each value is sent
        // twice.
        map.put("sid", sid);
        map.put("pid", pid);
        startLoad(AppContext.API + "schs/" + sid + "/ps/" + pid, map, headMap, Method.GET);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty text becomes null, and anything else passes through unparsed.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
