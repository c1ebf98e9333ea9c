package com.ixsano.locationdetector;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Gives every Geocoder the addresses a test sets, as the app makes its own Geocoder for each lookup. */
@Implements(Geocoder.class)
public class ShadowGeocoderResults {

    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(addresses);
    }
}
