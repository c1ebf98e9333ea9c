/*
 * Robolectric tests for the app's location storage and calculations: whether a GPS fix read by
 * LocationsDetector extends the current marker or adds a row, calendar-day comparison,
 * great-circle distances and per-day grouping, Parcel round trips, place-details parsing and
 * fetching over HTTP, and schema upgrades of the marker database. setUp moves the default time
 * zone so the current moment falls near local midday, and tearDown restores it, clears
 * places.api.url and stops any server. The private helpers build markers, fixes and timestamps,
 * and flatten objects into lists so a single assertEquals compares every field.
 */
package com.ixsano.locationdetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.DayDistance;
import com.ixsano.locationdetector.dbo.Place;
import com.ixsano.locationdetector.dbo.PlaceDetails;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.DayDistanceCalculationUtility;
import com.ixsano.locationdetector.utilities.LocationsDetector;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;
import com.ixsano.locationdetector.utilities.PlaceDetailsDefiner;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import places.PlacesStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Milliseconds in one day. Under the fixed-offset zone set in setUp every calendar day is
     * exactly this long, so adding it to a local midnight gives the next midnight.
     */
    private static final long DAY = 86400000L;
    /**
     * Preference key holding the time of the last defined marker; insertOrExtend checks it against
     * the newest row's time.
     */
    private static final String LAST = "last_defined_location";
    /**
     * Captured when the instance is built, before setUp replaces the default, so tearDown can put
     * the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    /**
     * Only placeDetailsDefinerWithoutAnswer assigns this, so it stays null in the other tests and
     * tearDown checks it before stopping.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // DAY / 2 - now % DAY is the signed time from the current UTC time of day to 12:00 UTC;
        // dividing by 60000 and multiplying by 60 turns it into whole minutes, expressed in
        // seconds. At 18:00 UTC it gives -21600000 ms, then -360 minutes, then -21600 s (UTC-6),
        // where local time is 12:00. The offset stays within ±12 h, and now and now - DAY fall on
        // different local days.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(
                (int) (DAY / 2 - System.currentTimeMillis() % DAY) / 60000 * 60)));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        System.clearProperty("places.api.url");
        if (server != null) {
            server.stop(0);
        }
    }

    /** A fix on the stored marker's day under 0.2 km extends it; another day or farther adds a row. */
    @Test
    public void insertOrExtend() throws Exception {
        long now = System.currentTimeMillis();
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        NavigatorDataBaseManager db = new NavigatorDataBaseManager(context);
        // Seeds yesterday's marker and points LAST at it, so the first fix is compared with a
        // marker on another day.
        db.addItem(marker(50.0, 30.0, now - DAY));
        pref.edit().putLong(LAST, now - DAY).commit();
        // Same coordinates as the seeded marker, but on a different day, so a new row is added and
        // becomes LAST.
        fix(50.0, 30.0);
        ArrayList<DataMarker> today = db.getMarkersbyDay(now);
        assertEquals(1, today.size());
        long first = today.get(0).getTime();
        assertEquals(first, pref.getLong(LAST, 0));
        // 0.0017 degrees of latitude is about 111.19 × 0.0017 ≈ 0.189 km, under 0.2 km, so the row
        // is extended: its latitude stays "50.0", its next time grows and LAST does not change.
        fix(50.0017, 30.0);
        today = db.getMarkersbyDay(now);
        assertEquals(1, today.size());
        assertEquals("50.0", today.get(0).getLatitude());
        assertTrue(today.get(0).getNextTime() > first);
        assertEquals(first, pref.getLong(LAST, 0));
        // Measured from the stored 50.0, not from the previous fix at 50.0017 (0.022 km): 0.0019
        // degrees ≈ 0.211 km, over 0.2 km, so a second row is added.
        fix(50.0019, 30.0);
        today = db.getMarkersbyDay(now);
        assertEquals(2, today.size());
        // Index 0 holds the newer row, so getMarkersbyDay lists a day's markers newest first.
        assertTrue(today.get(0).getTime() > first);
        assertEquals((long) today.get(0).getTime(), pref.getLong(LAST, 0));
        // Yesterday's marker keeps the next time of 1 given by the marker helper; today's fixes
        // never extend it.
        assertEquals(Long.valueOf(1L), db.getMarkersbyDay(now - DAY).get(0).getNextTime());
        // With LAST at 5, which matches no stored marker time, the same position as the previous
        // fix still adds a third row.
        pref.edit().putLong(LAST, 5L).commit();
        fix(50.0019, 30.0);
        today = db.getMarkersbyDay(now);
        assertEquals(3, today.size());
        assertEquals((long) today.get(0).getTime(), pref.getLong(LAST, 0));
    }

    /** Jobs 2, 6: dateComparer is true only within one calendar day of the default time zone. */
    @Test
    public void dateComparerAtDayEdge() {
        // Last millisecond of 10 March in local time; end + 1 is the first millisecond of 11
        // March.
        long end = at(2024, Calendar.MARCH, 10, 23, 59, 59) + 999;
        assertFalse(DateConverterUtility.dateComparer(end, end + 1));
        // end - DAY + 1 is midnight of the same day; this holds because the fixed-offset zone has
        // no daylight-saving shift.
        assertTrue(DateConverterUtility.dateComparer(end - DAY + 1, end));
        // The same day of the month in another month, or in another year, must not count as the
        // same day.
        assertFalse(DateConverterUtility.dateComparer(end, at(2024, Calendar.APRIL, 10, 12, 0, 0)));
        assertFalse(DateConverterUtility.dateComparer(end, at(2025, Calendar.MARCH, 10, 12, 0, 0)));
    }

    /** Jobs 2, 4: great-circle distance in km; a day's distance sums consecutive markers. */
    @Test
    public void distanceRule() {
        DayDistanceCalculationUtility ddc = new DayDistanceCalculationUtility();
        // One degree along a meridian is about 111.19 km, which matches a sphere of radius 6371
        // km: 2π × 6371 / 360.
        assertEquals(111.19, ddc.distanceCalculation(0, 0, 1, 0), 0.01);
        // At latitude 60 a degree of longitude shrinks by cos 60 = 0.5: 111.19 / 2 ≈ 55.60.
        assertEquals(55.60, ddc.distanceCalculation(60, 0, 60, 1), 0.01);
        // Out and back gives 111.19 + 111.19 = 222.39, the sum over consecutive pairs, even though
        // the first and last points coincide.
        assertEquals(222.39, ddc.dayDistanceDefiner(new ArrayList<DataMarker>(Arrays.asList(
                marker(0, 0, 1L), marker(1, 0, 2L), marker(0, 0, 3L)))), 0.01);
        // With fewer than two markers there is no pair to measure, so the result is 0.
        assertEquals(0, ddc.dayDistanceDefiner(new ArrayList<DataMarker>(Arrays.asList(marker(5, 5, 1L)))), 0);
        assertEquals(0, ddc.dayDistanceDefiner(new ArrayList<DataMarker>()), 0);
    }

    /** Jobs 4, 6: stored markers group by calendar day with each day's distance; an empty day gives null. */
    @Test
    public void daysGrouping() {
        NavigatorDataBaseManager db = new NavigatorDataBaseManager(context);
        // Local midnight of 10 March; the three markers below stay inside that day and the fourth
        // falls exactly on the next midnight.
        long day = at(2024, Calendar.MARCH, 10, 0, 0, 0);
        db.addItem(marker(0, 0, day));
        db.addItem(marker(1, 0, day + DAY / 2));
        db.addItem(marker(0, 0, day + DAY - 1));
        db.addItem(marker(5, 5, day + DAY));
        Map<Long, Double> distances = new HashMap<Long, Double>();
        // Each DayDistance's date is the local midnight of its day, as the lookups below show.
        for (DayDistance d : db.getAllDays()) {
            distances.put(d.getDate(), d.getDistance());
        }
        assertEquals(2, distances.size());
        assertEquals(222.39, distances.get(day), 0.01);
        // A day with one marker has distance 0.
        assertEquals(0, distances.get(day + DAY), 0);
        // Any time inside a day selects that whole day's markers.
        assertEquals(3, db.getMarkersbyDay(day + DAY - 1).size());
        // A day with no markers yields null, not an empty list.
        assertNull(db.getMarkersbyDay(day + 2 * DAY));
    }

    /** Jobs 3, 5, 11: DataMarker and Place lists keep every field, nulls included, through a Parcel. */
    @Test
    public void parcelRoundTrips() throws Exception {
        ArrayList<DataMarker> markers = new ArrayList<DataMarker>(Arrays.asList(
                new DataMarker(7, "Sun, 10 Mar 2024", "50.45", "30.52", "Street 1", "mine", 5L, true, 9L, "p1"),
                new DataMarker()));
        // org.json accepts single-quoted keys and values. The string is left unclosed so that it
        // can be finished with or without a photos array.
        String place = "{'name':'Cafe','geometry':{'location':{'lat':50.45,'lng':30.52}},'vicinity':'Street 3',"
                + "'place_id':'p1'";
        ArrayList<Place> places = new ArrayList<Place>(Arrays.asList(
                Place.jsonToPlaceObject(new JSONObject(place + ",'photos':[{'photo_reference':'ref1'}]}")),
                Place.jsonToPlaceObject(new JSONObject(place + "}"))));
        // Both lists share one parcel, so they must be read back in the order they were written,
        // after rewinding to position 0.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(markers);
        parcel.writeTypedList(places);
        parcel.setDataPosition(0);
        ArrayList<DataMarker> markersBack = parcel.createTypedArrayList(DataMarker.CREATOR);
        ArrayList<Place> placesBack = parcel.createTypedArrayList(Place.CREATOR);
        parcel.recycle();
        assertEquals(fields(markers.get(0)), fields(markersBack.get(0)));
        assertEquals(Arrays.asList(null, null, null, null, null, null, null, false, null, null),
                fields(markersBack.get(1)));
        // The icon comes from the first photo's photo_reference.
        assertEquals(Arrays.<Object>asList("Cafe", 50.45, 30.52, "Street 3", "p1", "ref1"), fields(placesBack.get(0)));
        assertEquals("NO_PHOTO_VALUE", placesBack.get(1).getIcon());
    }

    /** Jobs 13, 16: place details take every key; a rating of 0 gives 1.0; a missing key gives null. */
    @Test
    public void placeDetailsFromJson() throws Exception {
        JSONObject json = new JSONObject().put("place_id", "p1").put("formatted_address", "Street 3")
                .put("formatted_phone_number", "044 1").put("international_phone_number", "+380 44 1")
                .put("rating", 4.5).put("user_ratings_total", 42).put("website", "http://example.com");
        PlaceDetails details = PlaceDetails.jsonToPlaceObject(json);
        assertEquals(Arrays.<Object>asList("p1", "Street 3", "044 1", "+380 44 1", 4.5, "http://example.com"),
                Arrays.<Object>asList(details.getPlaceId(), details.getFormatAddress(), details.getPhoneNumber(),
                        details.getInterPhone(), details.getRating(), details.getWebsite()));
        // put changes json in place, so the rating of 0 stays for the next check; a rating of 0
        // reads back as 1.0.
        assertEquals(1.0, PlaceDetails.jsonToPlaceObject(json.put("rating", 0)).getRating(), 0);
        json.remove("website");
        // Without a website key the whole result is null, not just that field.
        assertNull(PlaceDetails.jsonToPlaceObject(json));
    }

    /** Jobs 13, 16: details come from the Places service; a failed request gives null, not the last place. */
    @Test
    public void placeDetailsDefinerWithoutAnswer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = PlacesStandIn.start(0);
        placesUrl(server.getAddress().getPort());
        PlaceDetailsDefiner definer = new PlaceDetailsDefiner();
        assertEquals("3 Sample Street, Kyiv, 01001, Ukraine", definer.defineDetails("place_cafe_1").getFormatAddress());
        // Binding and then closing a loopback socket yields a port with nothing listening, so the
        // next request fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        placesUrl(closed.getLocalPort());
        // The same definer now targets the new port, so the URL is read on each request; the
        // failure yields null, not the earlier result.
        assertNull(definer.defineDetails("place_cafe_1"));
    }

    /** A version-8 database opens as version 9, markers kept, user descriptions filled; markers persist. */
    @Test
    public void storage() {
        // The file NavigatorDataBaseManager opens, so the hand-built version-8 table below is what
        // it upgrades.
        File file = context.getDatabasePath("navigator");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE coordinates(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date TEXT,"
                + " description TEXT, latitude TEXT, longitude TEXT, time TIMESTAMP, user_description TEXT,"
                + " isfavore TEXT, next_marker_time TIMESTAMP, place_id TEXT)");
        String insert = "INSERT INTO coordinates(date, description, latitude, longitude, time, user_description,"
                + " isfavore, next_marker_time, place_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // This row has a null user description, which reads back as the default text after the
        // upgrade.
        old.execSQL(insert, new Object[] {"d", "Street 1", "50.1", "30.1", 100L, null, "false", 1L, "ixsano"});
        old.execSQL(insert, new Object[] {"d", "Street 2", "50.2", "30.2", 200L, "mine", "false", 1L, "ixsano"});
        // Version 8 makes the helper run its upgrade to 9 when it opens the file.
        old.setVersion(8);
        old.close();
        NavigatorDataBaseManager db = new NavigatorDataBaseManager(context);
        // getReadableDatabase opens the file and triggers the upgrade.
        assertEquals(9, db.getReadableDatabase().getVersion());
        db.close();
        // The text "false" reads back as boolean false, and the id and times as numbers.
        assertEquals(Arrays.<Object>asList(1, "d", "50.1", "30.1", "Street 1", "There is no user description yet",
                100L, false, 1L, "ixsano"), fields(new NavigatorDataBaseManager(context).getMarkerByTime(100L)));
        assertEquals("mine", new NavigatorDataBaseManager(context).getMarkerByTime(200L).getUserDescription());
        // Each new manager reopens the same file; this row gets id 3, after the two migrated rows,
        // and keeps every field.
        new NavigatorDataBaseManager(context).addItem(
                new DataMarker(0, "d", "50.3", "30.3", "Street 3", "note", 300L, true, 400L, "p1"));
        assertEquals(Arrays.<Object>asList(3, "d", "50.3", "30.3", "Street 3", "note", 300L, true, 400L, "p1"),
                fields(new NavigatorDataBaseManager(context).getMarkerByTime(300L)));
    }

    /** A version-6 database, without place ids, gains that column once and keeps its markers. */
    @Test
    public void upgradeFromVersionSix() {
        File file = context.getDatabasePath("navigator");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE coordinates(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date TEXT,"
                + " description TEXT, latitude TEXT, longitude TEXT, time TIMESTAMP, user_description TEXT,"
                + " isfavore TEXT, next_marker_time TIMESTAMP)");
        old.execSQL("INSERT INTO coordinates(date, description, latitude, longitude, time, user_description,"
                + " isfavore, next_marker_time) VALUES ('d', 'Street 1', '50.1', '30.1', 100, 'mine', 'true', 1)");
        old.setVersion(6);
        old.close();
        // The row from a table without place_id reads back with LocationsDetector.defaultPlaceId
        // and favore true from the text "true".
        assertEquals(Arrays.<Object>asList(1, "d", "50.1", "30.1", "Street 1", "mine", 100L, true, 1L,
                LocationsDetector.defaultPlaceId), fields(new NavigatorDataBaseManager(context).getMarkerByTime(100L)));
    }

    /**
     * Sleeping 2 ms gives each fix a later current time than the one before, which the strict >
     * checks in insertOrExtend rely on. Building a LocationsDetector after setting the last known
     * GPS location is enough to record the fix.
     */
    private void fix(double latitude, double longitude) throws InterruptedException {
        Thread.sleep(2);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        new LocationsDetector(context);
    }

    private static void placesUrl(int port) {
        System.setProperty("places.api.url", "http://127.0.0.1:" + port + "/maps/api/place/");
    }

    /**
     * month is a zero-based Calendar constant, and the time is taken in the default zone set by
     * setUp.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month, day, hour, minute, second).getTimeInMillis();
    }

    /**
     * Fills the other fields with fixed values: id 0, next time 1 and place id "ixsano".
     */
    private static DataMarker marker(double latitude, double longitude, Long time) {
        return new DataMarker(0, "d", String.valueOf(latitude), String.valueOf(longitude), "a", "u", time, false,
                1L, "ixsano");
    }

    /**
     * Field order matches the DataMarker constructor, so expected lists can be written in the same
     * order.
     */
    private static List<Object> fields(DataMarker m) {
        return Arrays.<Object>asList(m.getId(), m.getDate(), m.getLatitude(), m.getLongitude(), m.getDescription(),
                m.getUserDescription(), m.getTime(), m.isFavore(), m.getNextTime(), m.getPlaceId());
    }

    private static List<Object> fields(Place p) {
        return Arrays.<Object>asList(p.getName(), p.getLatitude(), p.getLongitude(), p.getVicinity(), p.getPlaceId(),
                p.getIcon());
    }
}
