/*
 * Looks up schools and per-school data. getSchool searches by keyword and location and uses the
 * startLoad overload without headers, so unlike the other two methods it sends no Authorization
 * header. getSchoolDepartment and getSchoolFuction attach the stored token when one exists.
 * paserJSON keeps every response as raw text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 学校信息管理类
 *
 */
public class SchoolManager extends AbstractWebLoadManager<String> {


    /**
     * 查询学校信息
     *
     * @param key        查询关键字
     * @param offset     起始偏移量
     * @param limit      返回条数
     * @param longtitude 经度
     * @param latutide   纬度
     *                   <p>
     *                   ?offset={offset}&limit={limit}&longitude={longitude}
     *                   &latitude={latitude}&km={km}&keywords={keywords}
     */
    public void getSchool(String key, int offset, int limit, double longtitude, double latutide) {
        Map<String, String> map = new HashMap<String, String>();
        // offset and limit are used as given, not derived from a page index as in the other
        // managers.
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        // The doubles become text through string concatenation, so 113.25 is sent as "113.25".
        map.put("longitude", longtitude + "");
        map.put("latitude", latutide + "");
        // km is always sent, with an empty value.
        map.put("km", "");
        map.put("keywords", key);
        startLoad(AppContext.API + "schs", map, Method.GET);
    }

    /**
     * 获取学校的部门信息
     *
     * @param sid 学校ID
     */
    public void getSchoolDepartment(String sid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", 0 + "");
        // Offset 0 with limit 10000 fetches all departments in one request instead of paging.
        map.put("limit", 10000 + "");
        startLoad(AppContext.API + "schs/" + sid + "/deps", map, headMap, Method.GET);
    }

    /**
     * 获取学校的功能列表
     */
    public void getSchoolFuction() {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // The path carries no school ID and no parameters are sent; only the headers go with the
        // GET.
        startLoad(AppContext.API + "schs/funcs", null, headMap, Method.GET);
    }

    @Override
    protected String paserJSON(String resultString) {
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
