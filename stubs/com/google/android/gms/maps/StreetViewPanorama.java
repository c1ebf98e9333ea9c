/*
 * Stand-in for Google Maps (not available here): a Street View panorama. It has no imagery; it shows
 * the position it is set to as "latitude, longitude" text in its fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {

    private final TextView view;

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    public void setPosition(LatLng position) {
        view.setText(position.latitude + ", " + position.longitude);
    }
}
