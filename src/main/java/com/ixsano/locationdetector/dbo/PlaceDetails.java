/*
 * Holds the details of one place (id, address, phone numbers, a rating and a website) and can pass
 * between Android components as a Parcelable or be built from a place-details JSON object.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * CREATOR is the hook Android uses to rebuild instances. jsonToPlaceObject fills a fresh object
 * field by field and returns null if any key it reads is missing.
 */
package com.ixsano.locationdetector.dbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetails implements Parcelable{
    
	private String placeId;
    private String formatAddress;
    private String phoneNumber;
    private String interPhone;
    private Double rating;
	private String website;


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the parcel format: placeId, formatAddress, phoneNumber, interPhone,
	 * rating, website. A new field must go in the same spot in the Parcel constructor. rating is
	 * unboxed by writeDouble, so it must not be null when parcelled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(placeId);
		dest.writeString(formatAddress);
		dest.writeString(phoneNumber);
		dest.writeString(interPhone);
		dest.writeDouble(rating);
		dest.writeString(website);
	}

	public static final Parcelable.Creator<PlaceDetails> CREATOR
			= new Parcelable.Creator<PlaceDetails>()
	{
		public PlaceDetails createFromParcel(Parcel in)
		{
			return new PlaceDetails(in);
		}

		public PlaceDetails[] newArray(int size)
		{
			return new PlaceDetails[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel wrote; a mismatch would shift every later value into
	 * the wrong field.
	 */
	public PlaceDetails(Parcel source) {
		this.placeId = source.readString();
		this.formatAddress = source.readString();
		this.phoneNumber = source.readString();
		this.interPhone = source.readString();
		this.rating = source.readDouble();
		this.website = source.readString();
	}

	public PlaceDetails() {}
    
    public PlaceDetails(String placeId, String formatAddress, String phoneNumber, 
                        String interPhone, Double rating, String website) {
        this.placeId = placeId;
        this.formatAddress = formatAddress;
        this.phoneNumber = phoneNumber;
        this.interPhone = interPhone;
        this.rating = rating;
		this.website = website;
    }

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPlaceId() {
        return placeId;
    }
    
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
    
    public void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getInterPhone() {
        return interPhone;
    }
    
    public void setInterPhone(String interPhone) {
        this.interPhone = interPhone;
    }

    public Double getRating() {
        return rating;
    }
    
    public void setRating(Double rating) {
        this.rating = rating;
    }
    
    /**
     * Every key is read with getString or getDouble, which throw JSONException when the key is
     * absent. A missing key therefore jumps to the catch, and the method returns null instead of a
     * partly filled object.
     */
    public static PlaceDetails jsonToPlaceObject (JSONObject jsonObject) {
        try {
              PlaceDetails result = new PlaceDetails();
              if (jsonObject.getString("place_id") != null) {
                   result.setPlaceId(jsonObject.getString("place_id"));
              } else result.setPlaceId("1");
              if (jsonObject.getString("formatted_address") != null) {
                   result.setFormatAddress(jsonObject.getString("formatted_address"));
              } else result.setFormatAddress("1");
              if (jsonObject.getString("formatted_phone_number") != null) {
                   result.setPhoneNumber(jsonObject.getString("formatted_phone_number"));
              } else result.setPhoneNumber("1");
              if (jsonObject.getString("international_phone_number") != null) {
                   result.setInterPhone(jsonObject.getString("international_phone_number"));
              } else result.setInterPhone("1");
              // The rating field is filled from rating. For example, 4.5 gives 4.5, while 0 or
              // any negative value gives 1.0.
              if (jsonObject.getDouble("rating") > 0) {
                   result.setRating(Double.valueOf(jsonObject.getString("rating")));
              } else result.setRating(1.0);
			if (jsonObject.getString("website") != null) {
				result.setWebsite(jsonObject.getString("website"));
			} else result.setWebsite("1");
              return result;
        } catch (JSONException ex) {
            // Only the exception is logged, with no message; the caller then receives null.
            Logger.getLogger(PlaceDetails.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
