/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.mellelia.ue;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.mellelia.ue.permission.JPUSH_MESSAGE";
    }
}
