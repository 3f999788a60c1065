package com.smart.campus2.http.ssl;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for https requests of the shared AsyncHttpClient; it trusts what the platform
 * trusts.
 */
public class SSLTwoSocketFactory {

    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
