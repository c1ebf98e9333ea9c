/*
 * Stand-in for Google Maps (not available here): a camera move, made by CameraUpdateFactory; it holds
 * the camera position the map takes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
