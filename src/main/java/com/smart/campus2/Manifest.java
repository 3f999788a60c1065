/*
 * Exposes one custom permission string, JPUSH_MESSAGE, as a constant.
 */
package com.smart.campus2;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.smart.campus2.permission.JPUSH_MESSAGE";
    }
}
