/*
 * Stand-in for Google Maps (not available here): makes camera moves. For bounds the camera looks at
 * their centre, zoomed so that the larger of their two spans fits the smaller side of the given size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final double MAX_ZOOM = 21;

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        // at zoom z the world's 360 degrees take 256 * 2^z pixels; a single point (span 0) gives MAX_ZOOM
        double zoom = Math.log((Math.min(width, height) - 2 * padding) * 360 / (256 * span)) / Math.log(2);
        return new CameraUpdate(new CameraPosition.Builder().target(centre).zoom((float) Math.min(zoom, MAX_ZOOM))
                .build());
    }
}
