package com.ixsano.locationdetector.utilities;

import android.net.Uri;

import com.ixsano.locationdetector.dbo.DataMarker;

/**
 * Builds the web link that looks a marker's point up on the map site.
 */
public class UriBuilderUtility {

    /**
     * https://maps.google.com/maps?q=latitude,longitude for the marker's coordinates.
     */
    public Uri uriPointBuilder(DataMarker dataMarker) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("maps.google.com")
                .appendPath("maps")
                .appendQueryParameter("q", dataMarker.getLatitude() + "," + dataMarker.getLongitude());
        return builder.build();
    }
}
