/*
 * One result of the Places nearby search: name, coordinates, vicinity, place id and, as icon, the
 * reference of the place's first photo ("NO_PHOTO_VALUE" when it has none). It passes between
 * Android components as a Parcelable or is built from a result JSON object.
 */
package com.ixsano.locationdetector.dbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable {

    private static final String NO_PHOTO_VALUE = "NO_PHOTO_VALUE";

    private String name;
    private double latitude;
    private double longitude;
    private String vicinity;
    private String placeId;
    private String icon;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel format; the Parcel constructor reads it back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(vicinity);
        dest.writeString(placeId);
        dest.writeString(icon);
    }

    public static final Parcelable.Creator<Place> CREATOR
            = new Parcelable.Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public Place(Parcel source) {
        this.name = source.readString();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.vicinity = source.readString();
        this.placeId = source.readString();
        this.icon = source.readString();
    }

    private Place() {}

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Reads name, geometry.location.lat/lng, vicinity and place_id, which throw JSONException when
     * absent, so a result missing one gives null. The photos array is optional: without it, or
     * when it is empty, the icon is NO_PHOTO_VALUE.
     */
    public static Place jsonToPlaceObject(JSONObject jsonObject) {
        try {
            Place result = new Place();
            result.name = jsonObject.getString("name");
            JSONObject location = jsonObject.getJSONObject("geometry").getJSONObject("location");
            result.latitude = location.getDouble("lat");
            result.longitude = location.getDouble("lng");
            result.vicinity = jsonObject.getString("vicinity");
            result.placeId = jsonObject.getString("place_id");
            JSONArray photos = jsonObject.optJSONArray("photos");
            if (photos != null && photos.length() > 0) {
                result.icon = photos.getJSONObject(0).getString("photo_reference");
            } else result.icon = NO_PHOTO_VALUE;
            return result;
        } catch (JSONException ex) {
            Logger.getLogger(Place.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
