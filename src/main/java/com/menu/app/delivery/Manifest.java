/*
 * Holds two permission names as string constants, one from the platform and one scoped to this
 * app's package.
 */
package com.menu.app.delivery;

public final class Manifest {
    public static final class permission {
        public static final String CALL_PRIVILEGED = "android.permission.CALL_PRIVILEGED";
        public static final String C2D_MESSAGE = "com.menu.app.delivery.permission.C2D_MESSAGE";
    }
}
