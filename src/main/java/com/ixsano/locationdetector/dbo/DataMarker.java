/*
 * One stored location: its id, date text, coordinates (as text), geocoded address, the user's
 * description, the time it was taken, the favourite flag, the time it was last extended to and the
 * Places id (LocationsDetector.defaultPlaceId for an own marker). It passes between Android
 * components as a Parcelable. A DataMarker() has every field null (favore false): callers read a
 * null time as "no stored marker".
 */
package com.ixsano.locationdetector.dbo;

import android.os.Parcel;
import android.os.Parcelable;

public class DataMarker implements Parcelable {

    private Integer id;
    private String date;
    private String latitude;
    private String longitude;
    private String description;
    private String userDescription;
    private Long time;
    private boolean favore;
    private Long nextTime;
    private String placeId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel format; the Parcel constructor reads it back in the same
     * order. id, time and nextTime go through writeValue so a null survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(date);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(description);
        dest.writeString(userDescription);
        dest.writeValue(time);
        dest.writeByte((byte) (favore ? 1 : 0));
        dest.writeValue(nextTime);
        dest.writeString(placeId);
    }

    public static final Parcelable.Creator<DataMarker> CREATOR
            = new Parcelable.Creator<DataMarker>() {
        public DataMarker createFromParcel(Parcel in) {
            return new DataMarker(in);
        }

        public DataMarker[] newArray(int size) {
            return new DataMarker[size];
        }
    };

    public DataMarker(Parcel source) {
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.date = source.readString();
        this.latitude = source.readString();
        this.longitude = source.readString();
        this.description = source.readString();
        this.userDescription = source.readString();
        this.time = (Long) source.readValue(Long.class.getClassLoader());
        this.favore = source.readByte() != 0;
        this.nextTime = (Long) source.readValue(Long.class.getClassLoader());
        this.placeId = source.readString();
    }

    public DataMarker() {}

    public DataMarker(int id, String date, String latitude, String longitude, String description,
                      String userDescription, Long time, boolean favore, Long nextTime, String placeId) {
        this.id = id;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.userDescription = userDescription;
        this.time = time;
        this.favore = favore;
        this.nextTime = nextTime;
        this.placeId = placeId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isFavore() {
        return favore;
    }

    public void setFavore(boolean favore) {
        this.favore = favore;
    }

    public Long getNextTime() {
        return nextTime;
    }

    public void setNextTime(Long nextTime) {
        this.nextTime = nextTime;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
