/*
 * Stand-in for Google's Places web service (https://maps.googleapis.com/maps/api/place/), which no
 * run or test may reach: an HTTP server on 127.0.0.1 answering the three requests the app makes
 * (nearbysearch/json, details/json and photo under /maps/api/place/) from the places listed in
 * stubs/places/places.json and the <photo_reference>.png images beside it. The data folder is
 * "stubs/places" relative to the working folder, or the system property places.data.
 * The app is pointed at it with -Dplaces.api.url=http://127.0.0.1:PORT/maps/api/place/
 */
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a local HTTP imitation of the Places web service from a JSON list of places loaded once
 * when start runs. A single handler routes each request by the path after /maps/api/place/ to
 * nearby search, to details by placeid, or to a PNG photo read from the data folder. Unknown paths
 * and photo references get 404, and JSON errors get 500.
 */
public class PlacesStandIn {

    private static final String PATH = "/maps/api/place/";

    private static final double EARTH_RADIUS = 6371000;

    public static void main(String[] args) throws IOException, JSONException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Places stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /**
     * Starts the server on the loopback address and the given port (0 takes any free one) and
     * returns it; the caller stops it with stop(0).
     */
    public static HttpServer start(int port) throws IOException, JSONException {
        final File dataFolder = new File(System.getProperty("places.data", "stubs/places"));
        final JSONArray places = new JSONArray(new String(
                Files.readAllBytes(new File(dataFolder, "places.json").toPath()), "UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestURI().getPath().substring(PATH.length());
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                try {
                    if (request.equals("nearbysearch/json")) {
                        // No API key is checked, unlike the real service, which answers
                        // REQUEST_DENIED without a valid key.
                        send(exchange, 200, "application/json", nearbySearch(places, query).toString().getBytes("UTF-8"));
                    } else if (request.equals("details/json")) {
                        send(exchange, 200, "application/json", details(places, query.get("placeid")).toString().getBytes("UTF-8"));
                    } else if (request.equals("photo")) {
                        // Any maxwidth or maxheight is ignored and the stored image is sent at its
                        // own size, whereas the real photo request needs one of them.
                        File photo = new File(dataFolder, query.get("photoreference") + ".png");
                        if (photo.isFile()) {
                            send(exchange, 200, "image/png", Files.readAllBytes(photo.toPath()));
                        } else {
                            send(exchange, 404, "text/plain", "unknown photo reference".getBytes("UTF-8"));
                        }
                    } else {
                        send(exchange, 404, "text/plain", "unknown request".getBytes("UTF-8"));
                    }
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The places of the requested type within the radius (metres) of the location "lat,lng".
     */
    private static JSONObject nearbySearch(JSONArray places, Map<String, String> query) throws JSONException {
        String[] location = query.get("location").split(",");
        double latitude = Double.parseDouble(location[0]);
        double longitude = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(query.get("radius"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("type").equals(query.get("type"))
                    && distance(latitude, longitude, place.getDouble("lat"), place.getDouble("lng")) <= radius) {
                JSONObject result = new JSONObject();
                result.put("name", place.getString("name"));
                result.put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
                result.put("vicinity", place.getString("vicinity"));
                result.put("place_id", place.getString("place_id"));
                if (place.has("photo_reference")) {
                    result.put("photos", new JSONArray().put(
                            new JSONObject().put("photo_reference", place.getString("photo_reference"))));
                }
                results.put(result);
            }
        }
        // Every match comes back in one response with no next_page_token, while the real service
        // pages its results at twenty at a time.
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /**
     * The details of the place with that place_id, in the keys PlaceDetails.jsonToPlaceObject reads.
     */
    private static JSONObject details(JSONArray places, String placeId) throws JSONException {
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("place_id").equals(placeId)) {
                JSONObject result = new JSONObject();
                result.put("place_id", place.getString("place_id"));
                result.put("formatted_address", place.getString("formatted_address"));
                result.put("formatted_phone_number", place.getString("formatted_phone_number"));
                result.put("international_phone_number", place.getString("international_phone_number"));
                result.put("rating", place.getDouble("rating"));
                result.put("website", place.getString("website"));
                return new JSONObject().put("status", "OK").put("result", result);
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /**
     * The great-circle distance in metres (haversine).
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
