/*
 * Stand-in for Google Maps (not available here): the map's UI settings. This map draws no compass and
 * no toolbar, so the settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
