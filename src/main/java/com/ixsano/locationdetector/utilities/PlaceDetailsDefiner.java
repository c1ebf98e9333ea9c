/*
 * Fetches a place's details from the Google Places details endpoint and turns the JSON "result"
 * object into a PlaceDetails, returning null on an empty response or a parse failure after logging
 * the error.
 */
package com.ixsano.locationdetector.utilities;

import com.ixsano.locationdetector.dbo.PlaceDetails;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsDefiner {

	private PlaceDetails details;
	
	private UrlContentLoader ucLoader;
	
	public PlaceDetailsDefiner() {
		
	}

	public PlaceDetails defineDetails(String placeID) {
    	//response will be a json object
        String urlString = makePDetailsRequestUrl(placeID);
        
        // Reset on each call so a failed lookup returns null and not the previous result.
        details = null;
        
        //make Call to the url
        try {
	        String json = getJSON (urlString);
	        
	        // An empty body skips parsing and leaves details null.
	        if (!"".equals(json)){
		        JSONObject detailJson = new JSONObject(json).getJSONObject("result");
		    
		    	try {
		    		details = PlaceDetails.jsonToPlaceObject(detailJson);
		    	} catch (Exception e) {
		    		Logger.getLogger(PlaceDetailsDefiner.class.getName()).log(Level.SEVERE, null, e);
		    		e.printStackTrace();
		    	}
	        	
	        }
		} catch (JSONException e) {
			 Logger.getLogger(PlaceDetailsDefiner.class.getName()).log(Level.SEVERE, null, e);
				e.printStackTrace();
		}
        
		return details;
	}
	
	private String makePDetailsRequestUrl(String placeID){
		String placeId = "placeid="+placeID;
	    return "https://maps.googleapis.com/maps/api/place/details/json?" + placeId
	    		+ "&key=YOUR_API_KEY";
	}
	
	/**
	 * Each call creates a new UrlContentLoader and returns the body it loads for the url.
	 */
	protected String getJSON(String url) {
		ucLoader = new UrlContentLoader();
		return ucLoader.getUrlContents(url);
	}
}
