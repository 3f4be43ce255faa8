/*
 * Holds the app's custom permission name as a constant for code that needs to refer to it.
 */
package com.belrero.cscxy;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.belrero.cscxy.permission.JPUSH_MESSAGE";
    }
}
