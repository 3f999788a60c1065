/*
 * Collects text fields and files and turns them into a query string or a request body. The two
 * insertion-ordered maps feed both outputs: getParamString formats only the text fields for a GET
 * URL, while getEntity builds the POST or PUT body. In multipart mode every text part is written
 * before every file part, and each file is read fully into memory.
 */
package com.smart.campus2.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters of FinalHttp. A null key or value is skipped. With isFrom_Data the body is
 * multipart/form-data (text fields and files), otherwise form-urlencoded text fields only.
 */
public class AjaxParams {
    /**
     * Used for every part separator and for the closing delimiter, and repeated in the
     * Content-Type so the server can split the body.
     */
    private static final String BOUNDARY = "----AjaxParamsBoundary7MA4YWxkTrZu0gW";

    public boolean isFrom_Data;
    /**
     * LinkedHashMap keeps the body in insertion order; putting a key again replaces its value but
     * keeps its first position.
     */
    private Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * A null file is ignored, while a directory or missing path throws here, at put time, rather
     * than when the body is built.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        fileParams.put(key, file);
    }

    private List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Package-private for FinalHttp.get, which appends it after '?'; e.g. a=1 and b="x y" become
     * a=1&b=x+y, and files are not included.
     */
    String getParamString() {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    HttpEntity getEntity() throws IOException {
        // Urlencoded body: files added with put(String, File) are left out.
        if (!isFrom_Data) {
            return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
        }
        // The whole multipart body, every file's bytes included, is buffered on the heap before
        // sending.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            // Each text part: boundary line, Content-Disposition with the key, a blank line, the
            // UTF-8 value, then CRLF.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            // File parts carry the file's own name and a generic octet-stream type, whatever the
            // file holds.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Closed in finally so a read error still releases the file before the IOException
            // reaches the caller.
            InputStream in = new FileInputStream(entry.getValue());
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // CRLF ends the part's data before the next boundary line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes ends the body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        // Must name the same boundary that separates the parts above.
        entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        return entity;
    }
}
