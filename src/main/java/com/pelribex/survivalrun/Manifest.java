/*
 * Exposes one permission name, prefixed with this package's name, as a compile-time string
 * constant.
 */
package com.pelribex.survivalrun;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.pelribex.survivalrun.permission.C2D_MESSAGE";
    }
}
