/*
 * Holds permission name strings as constants, grouped under a nested permission class for lookup.
 */
package com.velnovan.byhours;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velnovan.byhours.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.velnovan.byhours.permission.MAPS_RECEIVE";
    }
}
