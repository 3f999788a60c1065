/*
 * Wraps a single String; callers read it with get() and write it with set(), and it is null until
 * set.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class SimpleModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String v;

    public String get() {
        return v;
    }

    public void set(String v) {
        this.v = v;
    }
}
