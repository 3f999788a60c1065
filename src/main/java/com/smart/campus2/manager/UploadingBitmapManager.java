/*
 * Uploads one image file by POST to res through the startLoad overload that takes a map of files
 * along with headers. The stored token goes in as Authorization when present, and the server reply
 * comes back as raw text.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传图片管理
 *
 */
public class UploadingBitmapManager extends AbstractWebLoadManager<Object> {

    /**
     * 上传图片
     *
     * @param file 需要上传的图片文件
     *             res
     * @throws FileNotFoundException
     */
    public void uploadingBitmap(File file) throws FileNotFoundException {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        // The file is placed in the file map under a fixed key. Plain parameters are null, so the
        // file is the only payload.
        Map<String, File> filemap = new HashMap<String, File>();
        filemap.put("12111", file);
        startLoad(AppContext.API + "res", null, filemap, headMap, Method.POST);
    }

    @Override
    protected Object paserJSON(String resultString) {
        // An empty or null reply becomes null; otherwise the text is returned as is.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
