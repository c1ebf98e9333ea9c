/*
 * Holds the permission name string for map receiving as a constant.
 */
package com.ixsano.locationdetector;

public final class Manifest {
    public final static class permission {
        public final static String MAPS_RECEIVE = "your.application.package.permission.MAPS_RECEIVE";
    }
}
