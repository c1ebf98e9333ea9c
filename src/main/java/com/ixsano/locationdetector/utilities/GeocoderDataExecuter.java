package com.ixsano.locationdetector.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns points into addresses and address texts into addresses through android.location.Geocoder.
 */
public class GeocoderDataExecuter {

    /**
     * The description stored when no address is found; screens that meet it show the coordinates
     * instead.
     */
    public static final String problemGeocoderMessge = "Address is not defined";

    private Context context;

    public GeocoderDataExecuter(Context context) {
        this.context = context;
    }

    /**
     * The address lines of the first address found for the point, joined with ", ", or
     * problemGeocoderMessge when none is found or the lookup fails.
     */
    public String addressSpecifier(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder addressLines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        addressLines.append(", ");
                    }
                    addressLines.append(address.getAddressLine(i));
                }
                return addressLines.toString();
            }
        } catch (IOException e) {
            Logger.getLogger(GeocoderDataExecuter.class.getName()).log(Level.SEVERE, null, e);
        }
        return problemGeocoderMessge;
    }

    /**
     * The addresses found for the text; an empty list, never null, when none is found or the
     * lookup fails.
     */
    public List<Address> locationSpecifier(String query) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocationName(query, 10);
            if (addresses != null) {
                return addresses;
            }
        } catch (IOException e) {
            Logger.getLogger(GeocoderDataExecuter.class.getName()).log(Level.SEVERE, null, e);
        }
        return new ArrayList<Address>();
    }
}
