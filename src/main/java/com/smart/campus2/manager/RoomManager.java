/*
 * Manages the current user's rooms through one resource path, rms, with the HTTP method setting
 * the action. GET lists rooms page by page, POST adds one by ID, PUT on rms/setdefault marks one
 * as default, and DELETE on rms/{rid} removes it. Each call attaches the stored token as an
 * Authorization header when one exists, and paserJSON leaves the response as raw text.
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
public class RoomManager extends AbstractWebLoadManager<String> {

    /**
     * 获取房间信息
     *
     * @param pageIndex  当前页码
     * @param pageSize   每页大小
     * <p>
     * ?limit={limit}&offset={offset}
     */
    public void getRooms(int pageIndex, int pageSize) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // Paging is zero-based: pageIndex 0 with pageSize 10 requests offset 0 and limit 10, and
        // pageIndex 1 then gives offset 10.
        int offset = pageIndex * pageSize;
        int limit = pageSize;
        Map<String, String> map = new HashMap<String, String>();
        map.put("limit", limit + "");
        map.put("offset", offset + "");
        startLoad(AppContext.API + "rms", map, headMap, Method.GET);
    }


    /**
     * 设置房间信息
     *
     * @param rid 房间ID
     */
    public void setRoom(String rid) {

        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }

        Map<String, String> map = new HashMap<String, String>();
        // The room ID travels as a parameter named v rather than in the path, unlike switchRoom
        // and removeRoom.
        map.put("v", rid);
        startLoad(AppContext.API + "rms", map, headMap, Method.POST);
    }

    /**
     * 切换房间
     *
     * @param rid 房间ID
     */
    public void switchRoom(String rid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // No parameters are sent. The room ID is the last path segment and goes out with PUT.
        startLoad(AppContext.API + "rms/setdefault/" + rid, null, headMap, Method.PUT);
    }

    /**
     * 删除房间
     *
     * @param rid 房间ID
     */
    public void removeRoom(String rid) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // DELETE goes to the single-room path. A null rid would be joined in as the segment
        // "null".
        startLoad(AppContext.API + "rms/" + rid, null, headMap, Method.DELETE);
    }

    @Override
    protected String paserJSON(String resultString) {
        // Null or empty replies become null, and any other text is returned as is.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
