package com.ixsano.locationdetector.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the image of one Places photo reference. It makes a network call, so it must run off the
 * main thread.
 */
public class PlacePhotoDefiner {

    private static final int MAX_WIDTH = 400;

    private String photoReference;

    public PlacePhotoDefiner(String photoReference) {
        this.photoReference = photoReference;
    }

    /**
     * The photo decoded into a Bitmap, or null when the request fails or the answer is not an
     * image. The address goes through UrlContentLoader.placesUrl like every Places request.
     */
    public Bitmap photoLoader() {
        try {
            InputStream in = new URL(UrlContentLoader.placesUrl(makePhotoRequestUrl())).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.getLogger(PlacePhotoDefiner.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }

    private String makePhotoRequestUrl() {
        return "https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + MAX_WIDTH
                + "&photoreference=" + photoReference + "&key=YOUR_API_KEY";
    }
}
