/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.tl.tianli100;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tl.tianli100.permission.JPUSH_MESSAGE";
    }
}
