/*
 * Declares one constant: the app's C2D_MESSAGE permission name string.
 */
package com.tp52.superseries;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.arl.VETP52.permission.C2D_MESSAGE";
    }
}
