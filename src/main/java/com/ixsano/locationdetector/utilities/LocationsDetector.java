/*
 * Takes one position fix from an enabled provider and stores it as a marker in the app database,
 * merging it into the previous marker when both are on the same day and close together.
 * getLocation prefers GPS over the network provider, registers this object for updates and reads
 * the provider's last known location. dataBaseInserter then decides between updating and adding
 * and remembers the newest marker's time in the MyPrefs preferences. dataMarkerReceiver broadcasts
 * the markers to the app's screens. The listener callbacks are empty, so updates delivered after
 * registration are not acted on.
 */
package com.ixsano.locationdetector.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.ixsano.locationdetector.dbo.DataMarker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class LocationsDetector implements LocationListener{

    private final Context mContext;
    private static final String LAST_LOCATION = "last_defined_location";
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;
    private Location location;
    private double latitude;
    private double longitude;
    /**
     * These are the limits for requestLocationUpdates: at least 3000000 ms (50 minutes) and, with
     * DISTANCE, 1000 metres between updates.
     */
    private static final long TIME = 3000000;
    private static final long DISTANCE = 1000;
    protected LocationManager locationManager;
    public static final String defaultFavoreValue = "0";
    public static final String userDescription = "There is no user description yet";
    public static final String userDescriptionPlaceObject = "This is a Google object";
    public static String defaultPlaceId = "ixsano";
    public static final Long defaultCurrentTime = 11L;
    public static final Long defaultNextTime = 1L;
    private static String dateLocalFormat = "EEE, dd MMM yyyy HH:mm:ss";
    private double comparableLatitude;
    private double comparableLongitude;
    private DataMarker newMarker;
    private DataMarker previousMarker;
    private Long markerTime;
    private String date;
    private NavigatorDataBaseManager ndbManager;
    private GeocoderDataExecuter gdExecuter;
    private DayDistanceCalculationUtility ddcUtility;
    /**
     * Grows by one marker per dataMarkerReceiver call and is broadcast whole each time; it lives
     * only as long as this instance.
     */
    private ArrayList<DataMarker> allMarkers = new ArrayList<DataMarker>();
    private static Long defaultValue = null;
    /**
     * Default returned by getLong when LAST_LOCATION is absent; a stored value equal to 2 is
     * treated as no previous marker.
     */
    private static long compareCriteria = 2;

    public LocationsDetector(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With neither provider enabled, nothing is registered, canGetLocation stays false and
            // the returned location is whatever this instance held before, which is null on a
            // first call.
            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                if (isGPSEnabled) {
                    // The GPS branch runs only while no fix is cached, so a repeated call on the
                    // same instance neither registers again nor stores a second marker; the
                    // network branch below has no such check.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                TIME,
                                DISTANCE, this);
                        if (locationManager != null) {
                            // Uses the last fix the provider already has instead of waiting for a
                            // callback. It can be null, and then nothing is stored.
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                dataBaseInserter(location);
                            }
                        }
                    }
                } else if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            TIME,
                            DISTANCE, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            dataBaseInserter(location);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends here, for example a SecurityException when location permission is
            // missing, and location is then marked unavailable.
            this.canGetLocation = false;
            e.printStackTrace();
            Log.e("SOME_PROOBLEMS====>>>>>", "SOME PROBLEMS WITH GETTING LOCATION");
        }
        return location;
    }
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(LocationsDetector.this);
        }
    }
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }
    public boolean canGetLocation() {
        return this.canGetLocation;
    }
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Builds a marker from the fix, using the geocoded address as its description and the current
     * time as both its key and its date text, then merges or inserts it. For example, if the
     * previous marker was stored earlier today and distanceCalculation gives 0.1, that marker's
     * nextTime becomes now and it is updated. With 0.3, or on another day, the new marker is added
     * and its time becomes LAST_LOCATION.
     */
    @SuppressLint("CommitPrefEdits")
    public DataMarker dataBaseInserter(Location location) {

        try {
            SharedPreferences pref = ContextInitializer.getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            gdExecuter = new GeocoderDataExecuter(ContextInitializer.getContext());
            ddcUtility = new DayDistanceCalculationUtility();
            ndbManager = new NavigatorDataBaseManager(mContext);

            double dLatitude = location.getLatitude();
            double dLongitude = location.getLongitude();
            int id = 0;
            String latitude = String.valueOf(dLatitude);
            String longitude = String.valueOf(dLongitude);
            String description = gdExecuter.addressSpecifier(dLatitude, dLongitude);
            Date d = new Date();
            date = new SimpleDateFormat(dateLocalFormat, Locale.ENGLISH).format(d);
            markerTime = d.getTime();
            boolean favoreState = false;
            Long nextTime = defaultNextTime;
            String placeId = defaultPlaceId;

            newMarker = new DataMarker(id, date, latitude, longitude, description,
                    userDescription, markerTime, favoreState, nextTime, placeId);
            // LAST_LOCATION holds the time of the most recently added marker, used as the key to
            // look it up in the database; 2 means none has been stored yet.
            Long previousMarkerTime = pref.getLong(LAST_LOCATION, compareCriteria);
            if (previousMarkerTime != null && previousMarkerTime != compareCriteria) {
                previousMarker = ndbManager.getMarkerByTime(previousMarkerTime);
                // If no marker with that time exists, getMarkerByTime gives an empty marker; it
                // counts as no previous marker, so the fix is added as a new one.
                if (previousMarker.getTime() == null) {
                    previousMarker = null;
                } else {
                    // Coordinates are stored as strings and parsed back here; a non-numeric value
                    // throws and ends in the catch below with nothing written.
                    comparableLatitude = Double.valueOf(previousMarker.getLatitude());
                    comparableLongitude = Double.valueOf(previousMarker.getLongitude());
                }
            }
            // Same day and closer than 0.2 to the previous marker: extend it instead of adding a new one
            if (previousMarker != null &&
                    (DateConverterUtility.dateComparer(previousMarker.getTime(), markerTime) == true) &&
                    ((ddcUtility.distanceCalculation(comparableLatitude, comparableLongitude, location.getLatitude(),
                            location.getLongitude()))) < 0.2) {
                // Extending moves only nextTime forward. LAST_LOCATION keeps pointing at this
                // marker, so later nearby fixes on the same day keep extending it.
                previousMarker.setNextTime(markerTime);
                ndbManager.markerUpdate(previousMarker);
                dataMarkerReceiver(previousMarker);
                previousMarker = null;
            } else {
                ndbManager.addItem(newMarker);
                // Reads the marker back by its time through ndbManager, and that result is what is
                // broadcast and remembered.
                newMarker = ndbManager.getMarkerByTime(markerTime);
                dataMarkerReceiver(newMarker);
                preferenceHandler(pref, newMarker.getTime());
            }
        } catch (Exception e) {
            // Errors from geocoding, database access or parsing are only logged; the method then
            // returns whatever newMarker holds.
            Log.e("SOME_PROOBLEMS_DATABASE_INSERTER====>>>>>", "SOME_PROOBLEMS_DATABASE_INSERTER");
        }
        // In the merge branch this is the built marker that was not saved, not the updated
        // previous one.
        return newMarker;
    }
    /**
     * Adds the marker to allMarkers and sends three broadcasts that setPackage limits to this app:
     * the full marker list for the markers list, a signal to show a progress bar, and the full
     * list again for the map.
     */
    public void dataMarkerReceiver(DataMarker marker){

        allMarkers.add(marker);
        String packageName = ContextInitializer.getContext().getPackageName();
        Intent intent = new Intent();
        intent.setAction("com.example.googlemaps.markers_fragment.update_location_list");
        intent.setPackage(packageName);
        intent.putParcelableArrayListExtra("com.example.googlemaps.markers_fragment.get_new_markers", allMarkers);
        ContextInitializer.getContext().sendBroadcast(intent);

        Intent intentPr = new Intent();
        intentPr.setAction("com.example.testappl.show_progress_bar");
        intentPr.setPackage(packageName);
        ContextInitializer.getContext().sendBroadcast(intentPr);

        Intent intentUpdate = new Intent();
        intentUpdate.setAction("com.example.testappl.map_activity.show_markers");
        intentUpdate.setPackage(packageName);
        intentUpdate.putParcelableArrayListExtra("com.example.testappl.map_activity.markers_collection", allMarkers);
        ContextInitializer.getContext().sendBroadcast(intentUpdate);
    }
    /**
     * Either branch leaves LAST_LOCATION set to time and commits synchronously, so the next
     * dataBaseInserter call, even from a new instance, compares against this marker.
     */
    public void preferenceHandler(SharedPreferences pref, Long time) {
        SharedPreferences.Editor editor = pref.edit();
        if (pref.getLong(LAST_LOCATION, compareCriteria) == compareCriteria) {
            editor.putLong(LAST_LOCATION, time);
            editor.commit();
        } else {
            editor.remove(LAST_LOCATION);
            editor.putLong(LAST_LOCATION, time);
            editor.commit();
        }
    }
}
