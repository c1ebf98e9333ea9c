package com.ixsano.locationdetector.utilities;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches the text of a URL. Every Places request passes through placesUrl, the one place where
 * the Java system property places.api.url points Google's Places address elsewhere.
 */
public class UrlContentLoader {

    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

    private static final String PLACES_URL_PROPERTY = "places.api.url";

    /**
     * When places.api.url is set, a url starting with Google's Places address gets the
     * property's value in place of that address, so the value ends with "/" (for example
     * "http://127.0.0.1:8080/maps/api/place/"); any other url, or any url while the property is unset, is
     * returned unchanged.
     */
    static String placesUrl(String url) {
        String placesApiUrl = System.getProperty(PLACES_URL_PROPERTY);
        if (placesApiUrl != null && url.startsWith(PLACES_URL)) {
            return placesApiUrl + url.substring(PLACES_URL.length());
        }
        return url;
    }

    /**
     * An HTTP GET of the url (after placesUrl) returning the body read as UTF-8, or "" when the
     * request fails.
     */
    public String getUrlContents(String url) {
        StringBuilder content = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(placesUrl(url)).openConnection();
            try {
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, read);
                }
                reader.close();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.getLogger(UrlContentLoader.class.getName()).log(Level.SEVERE, null, e);
            return "";
        }
        return content.toString();
    }
}
