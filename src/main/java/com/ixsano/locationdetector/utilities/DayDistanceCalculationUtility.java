/*
 * Measures how far a day's route runs. dayDistanceDefiner walks the markers in list order, parses
 * each pair's text coordinates and adds the arc that distanceCalculation returns for that pair.
 */
package com.ixsano.locationdetector.utilities;

import com.ixsano.locationdetector.dbo.DataMarker;

import java.util.ArrayList;

/**
 * Great-circle distances in kilometres (haversine formula on a sphere of radius 6371 km).
 */
public class DayDistanceCalculationUtility {

    private static final double EARTH_RADIUS = 6371;

    public double distanceCalculation(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle. Example: from (0, 0) to (0, 1), dLon is
        // 0.017453 rad, so a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.017453 and the result is about
        // 111.19 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The atan2 form keeps c accurate for very short hops.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }

    /**
     * The sum of the distances between consecutive markers in list order; 0 for fewer than two.
     */
    public double dayDistanceDefiner(ArrayList<DataMarker> markers) {
        double distance = 0;
        // Starting at 1 pairs each marker with the one before it, so an empty or single-item list
        // skips the loop.
        for (int i = 1; i < markers.size(); i++) {
            DataMarker previous = markers.get(i - 1);
            DataMarker current = markers.get(i);
            // parseDouble throws on null or non-numeric coordinate text, which ends the whole sum.
            distance += distanceCalculation(Double.parseDouble(previous.getLatitude()),
                    Double.parseDouble(previous.getLongitude()),
                    Double.parseDouble(current.getLatitude()),
                    Double.parseDouble(current.getLongitude()));
        }
        return distance;
    }
}
