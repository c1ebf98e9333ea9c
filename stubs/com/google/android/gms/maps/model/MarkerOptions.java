/*
 * Stand-in for Google Maps (not available here): the settings of a marker to add to the map, its
 * position and icon.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;

    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
