/*
 * Stand-in for Google Maps (not available here): a marker on the map, shown as the ImageView the map
 * gives it, with its icon and its position as "latitude, longitude" content description. The map
 * (GoogleMap) makes markers and shows or hides their info windows.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public abstract class Marker {

    private final LatLng position;

    private final ImageView icon;

    protected Marker(MarkerOptions options, ImageView icon) {
        this.position = options.position;
        this.icon = icon;
        icon.setImageBitmap(options.icon.bitmap);
        icon.setContentDescription(position.latitude + ", " + position.longitude);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon.setImageBitmap(icon.bitmap);
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();
}
