/*
 * Single-method callback that reports a count, a current value and a done flag.
 */
package com.smart.campus2.http.entityhandler;

public interface EntityCallBack {
    public void callBack(long count, long current, boolean done);
}
