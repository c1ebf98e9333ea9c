package com.ixsano.locationdetector.utilities;

import com.ixsano.locationdetector.dbo.Place;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the Places web service's nearby search for places of one type around a point. It makes a
 * network call, so it must run off the main thread.
 */
public class PlacesDefiner {

    private static final int RADIUS = 1000;

    private String apiKey;

    private UrlContentLoader ucLoader;

    public PlacesDefiner(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Returns one Place per result within RADIUS metres of the point; an empty list when the
     * answer is empty, has no "results" array or cannot be read. Results lacking a key
     * Place.jsonToPlaceObject needs are left out.
     */
    public ArrayList<Place> findPlaces(double latitude, double longitude, String type) {
        ArrayList<Place> places = new ArrayList<Place>();
        String urlString = makePlacesRequestUrl(latitude, longitude, type);

        ucLoader = new UrlContentLoader();
        String json = ucLoader.getUrlContents(urlString);

        if (!"".equals(json)) {
            try {
                JSONArray results = new JSONObject(json).getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    Place place = Place.jsonToPlaceObject(results.getJSONObject(i));
                    if (place != null) {
                        places.add(place);
                    }
                }
            } catch (JSONException e) {
                Logger.getLogger(PlacesDefiner.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return places;
    }

    private String makePlacesRequestUrl(double latitude, double longitude, String type) {
        return "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
                + latitude + "," + longitude + "&radius=" + RADIUS + "&type=" + type
                + "&key=" + apiKey;
    }
}
