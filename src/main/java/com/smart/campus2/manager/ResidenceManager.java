/*
 * Builds authenticated, paged GET requests that walk a school's residence hierarchy: the buildings
 * of a school, the floors of a building, then the rooms of a floor. Each URL extends the previous
 * one with the next ID. Every method builds an Authorization header from the stored token and
 * turns a zero-based page into offset and limit. It then passes the URL, query map and headers to
 * the inherited startLoad, and the raw response text comes back through paserJSON.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 房间信息管理类
 *
 */
public class ResidenceManager extends AbstractWebLoadManager<Object> {

    /**
     * 获取某学校所有的楼
     *
     * @param sid        学校ID
     * @param pageIndex  当前页码
     * @param pageSize   每页大小
     * <p>
     * ?offset={offset}&limit={limit}
     */
    public void getBuilds(String sid, int pageIndex, int pageSize) {
        // Headers start empty. When getOperationResult returns null the request still goes out,
        // only without an Authorization header.
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            // The header value is the token type, one space, then the access token; type "bearer"
            // with token "abc" gives "bearer abc".
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // pageIndex counts from zero: pageIndex 2 with pageSize 20 gives offset 40 and limit 20,
        // which covers items 40 to 59.
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        startLoad(AppContext.API + "schs/" + sid + "/bldgs", map, headMap, Method.GET);
    }

    /**
     * 获取楼层列表数据
     *
     * @param sid       学校ID
     * @param bid       楼ID
     * @param pageIndex 当前页码
     * @param pageSize  每页大小
     * <p>
     * offset={offset}&limit={limit}
     */
    public void getFools(String sid, String bid, int pageIndex, int pageSize) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // Paging works as in getBuilds. The floor URL nests under schs/{sid}/bldgs/{bid}, so both
        // IDs must come from the building chosen before.
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        startLoad(AppContext.API + "schs/" + sid + "/bldgs/" + bid + "/fls", map, headMap, Method.GET);
    }

    /**
     * 获取该层的房间列表
     *
     * @param sid       学校ID
     * @param bid       楼ID
     * @param fid       楼层ID
     * @param pageIndex 当前页码
     * @param pageSize  每页大小
     * <p>
     * ?offset={offset}&limit={limit}
     */
    public void getRooms(String sid, String bid, String fid, int pageIndex, int pageSize) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        // All three IDs go into the path, so sid, bid and fid must belong to the same chain. A
        // null ID is joined in as the text "null".
        startLoad(AppContext.API + "schs/" + sid + "/bldgs/" + bid + "/fls/" + fid + "/rms", map, headMap, Method.GET);
    }

    @Override
    protected Object paserJSON(String resultString) {
        // No JSON is parsed here. Null or empty text becomes null, and anything else is returned
        // unchanged for callers to parse.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
