/*
 * Drives the location tracker end to end under Robolectric and checks what the user and the system
 * would see. A tracking run places a GPS fix on the shadowed LocationManager, queues addresses in
 * ShadowGeocoderResults, runs UpdateLocationService once and drains the main looper. The tests
 * then read the stored markers, the broadcasts, the alarms and the screens that result. Screens
 * are reached as a user reaches them, by clicking menu items, drawer rows and list rows; each
 * started intent is taken with next() and opened with open(). Markers for days and lists are
 * written straight into the database with store().
 */
package com.ixsano.locationdetector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.services.UpdateLocationService;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.GeocoderDataExecuter;
import com.ixsano.locationdetector.utilities.LocationsDetector;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingAndListsTest {

    /**
     * The application every helper and manager here is built on, so they all share one database
     * and one set of preferences within a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ShadowGeocoderResults.addresses is static and outlives a test, so addresses queued by one
     * test would otherwise be answered to the next.
     */
    @After
    public void clearAddresses() {
        ShadowGeocoderResults.addresses.clear();
    }

    /** A run stores the geocoded fix, keeps its time, broadcasts it and re-arms the alarm unless tracking is off. */
    @Test
    public void trackingRunStoresMarkerAndRearmsAlarm() {
        address("1 Main St", "Kyiv");
        // 1800000 ms is 30 minutes, the interval the re-armed alarm is checked against below.
        settings().edit().putString(app.getString(R.string.service_time_key), "1800000").commit();
        // Taken before the run, so it is a lower bound for both the stored time and the alarm's
        // trigger time.
        long start = System.currentTimeMillis();
        track(50.45, 30.52);
        List<DataMarker> today = new NavigatorDataBaseManager(app).getMarkersbyDay(start);
        assertEquals(1, today.size());
        assertEquals("1 Main St, Kyiv", today.get(0).getDescription());
        // The marker's time and the "last_defined_location" value in "MyPrefs" must be the same
        // number.
        assertEquals(today.get(0).getTime().longValue(),
                app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getLong("last_defined_location", 0));
        Intent sent = null;
        // Keeps the last SHOW_MARKERS broadcast, which is the one this run sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MapActivity.SHOW_MARKERS.equals(i.getAction())) {
                sent = i;
            }
        }
        List<DataMarker> markers = sent.getParcelableArrayListExtra(MapActivity.MARKERS);
        assertEquals("1 Main St, Kyiv", markers.get(0).getDescription());
        ShadowAlarmManager alarms = alarms();
        // getNextScheduledAlarm also removes the alarm it returns, so the null checked after the
        // second run can only come from an alarm that run set.
        long at = alarms.getNextScheduledAlarm().triggerAtTime;
        // The trigger is 30 minutes after some moment during the run, so it lies between start +
        // 1800000 and now + 1800000.
        assertTrue(at >= start + 1800000 && at <= System.currentTimeMillis() + 1800000);
        // With tracking switched off, the same run must leave no new alarm behind.
        settings().edit().putBoolean(app.getString(R.string.service_state_key), false).commit();
        track(50.45, 30.52);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** An open day list extends a matched row's end time from a run's broadcast, then appends a new place. */
    @Test
    public void openMarkerListFollowsTrackingRuns() {
        address("2 Park Rd", "Kyiv");
        long start = System.currentTimeMillis();
        // LocationsDetector.defaultNextTime marks this row as having no end time yet.
        store(start, 50.45, 30.52, "Home", LocationsDetector.defaultNextTime);
        // Points the tracker at the stored marker as the last place it defined, so the next run
        // compares against it.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putLong("last_defined_location", start).commit();
        // Opens the list of the newest day, the only day stored here.
        MainActivity list = markerList(daysList(launch()));
        ListView lv = (ListView) list.findViewById(R.id.lvMain);
        // 0.0001 degrees of latitude is about 11 m, close enough that the row count must stay at
        // one.
        track(50.4501, 30.5201);
        assertEquals(1, lv.getAdapter().getCount());
        // The run must have moved the row's end time to at least its start.
        long end = ((DataMarker) lv.getAdapter().getItem(0)).getNextTime();
        assertTrue(end >= start);
        assertEquals(DateConverterUtility.markerIntervalDate(start) + " - " + DateConverterUtility.markerIntervalDate(end),
                text(lv.getChildAt(0), R.id.marker_date));
        // The progress bar must be hidden once the broadcast has been applied.
        assertEquals(View.GONE, list.findViewById(R.id.prBar).getVisibility());
        // About 0.05 degrees of latitude, roughly 5.6 km away, so this run must add a second row.
        track(50.50, 30.60);
        assertEquals(2, lv.getAdapter().getCount());
        // The new row comes second and shows the address queued for the run.
        assertEquals("2 Park Rd, Kyiv", text(lv.getChildAt(1), R.id.marker_description));
    }

    /** The days list shows each day with its distance, newest first; a day opens its route or its marker list. */
    @Test
    public void daysListShowsDaysAndOpensThem() {
        // Calendar months count from zero, so day(2, 10, 12) is noon on the tenth day of the third
        // month.
        long feb = day(1, 28, 12), mar10 = day(2, 10, 12), mar12 = day(2, 12, 12);
        store(mar10, 0, 0, "A", 1L);
        store(mar10 + 60000, 0, 0.01, "B", 1L);
        store(feb, 0, 0, "C", 1L);
        store(feb + 60000, 0, 0.03, "D", 1L);
        store(mar12, 0, 0, "E", 1L);
        store(mar12 + 60000, 0, 0.02, "F", 1L);
        // Each day holds two markers a minute apart, so its distance is the length of one hop.
        DaysListActivity days = daysList(launch());
        ListView lv = (ListView) days.findViewById(R.id.day_list);
        // Rows come newest first, whatever order the markers were stored in.
        long[] dates = {mar12, mar10, feb};
        // At the equator one degree of longitude is about 111.19 km, so 0.02, 0.01 and 0.03
        // degrees give ~2.22, ~1.11 and ~3.34 km.
        String[] km = {"~2.22 km", "~1.11 km", "~3.34 km"};
        for (int i = 0; i < 3; i++) {
            assertEquals(DateConverterUtility.dateFormat(dates[i]), text(lv.getChildAt(i), R.id.day_date));
            assertEquals(km[i], text(lv.getChildAt(i), R.id.day_distance));
        }
        // Row 1 is the middle day; clicking the row itself opens its route on the map.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent route = next(days);
        assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(MapActivity.SHOW_DAY_MARKERS, route.getAction());
        // The day's markers arrive newest first.
        assertEquals(Arrays.asList(mar10 + 60000, mar10), times(route.getParcelableArrayListExtra(MapActivity.DAY_MARKERS)));
        // The day_detail view inside the row opens the marker list instead of the map.
        lv.getChildAt(1).findViewById(R.id.day_detail).performClick();
        Intent detail = next(days);
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MainActivity.CURRENT_DAY_MARKERS, detail.getAction());
        assertEquals(Arrays.asList(mar10 + 60000, mar10), times(detail.getParcelableArrayListExtra(MainActivity.CURRENT_MARKERS)));
    }

    /** Rows show the time or range and the address or coordinates; a row opens the map with that marker. */
    @Test
    public void markerListShowsRowsAndOpensChosenMarker() {
        // Three markers an hour apart; the list shows them newest first, so the one stored last is
        // row 0.
        long t = day(2, 10, 9);
        store(t, 50.45, 30.52, "1 Main St", 1L);
        store(t + 3600000, 50.46, 30.53, "2 Park Rd", t + 5400000);
        // A marker whose description is the geocoder's failure message must be shown by its
        // coordinates.
        store(t + 7200000, 50.47, 30.54, GeocoderDataExecuter.problemGeocoderMessge, 1L);
        MainActivity list = markerList(daysList(launch()));
        ListView lv = (ListView) list.findViewById(R.id.lvMain);
        // Coordinates are printed from the stored strings, as in "Latitude is 50.47, longitude is
        // 30.54".
        assertEquals("Latitude is 50.47, longitude is 30.54", text(lv.getChildAt(0), R.id.marker_description));
        assertEquals(DateConverterUtility.markerIntervalDate(t + 3600000) + " - "
                + DateConverterUtility.markerIntervalDate(t + 5400000), text(lv.getChildAt(1), R.id.marker_date));
        assertEquals("2 Park Rd", text(lv.getChildAt(1), R.id.marker_description));
        // A nextTime of 1L gives a single time, formatted with snapShotNameDate rather than as a
        // range.
        assertEquals(DateConverterUtility.snapShotNameDate(t), text(lv.getChildAt(2), R.id.marker_date));
        // Clicks the middle row, the marker at t + 3600000.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent chosen = next(list);
        assertEquals(MapActivity.SHOW_DAY_MARKERS_CHOOSEN_MARKER, chosen.getAction());
        // The chosen marker travels as its time in the "choosen_marker_attribute" extra.
        assertEquals(t + 3600000, chosen.getLongExtra("choosen_marker_attribute", 0));
        MapActivity map = open(MapActivity.class, chosen);
        ViewGroup mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.mapes).getView();
        int markerViews = 0;
        // The map stub adds one ImageView per marker, so three means every marker of the day is
        // drawn, not only the chosen one.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            markerViews += mapView.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(3, markerViews);
    }

    /** The drawer's Settings row opens the settings screen, the other rows open their links. */
    @Test
    public void drawerRowsOpenSettingsAndLinks() {
        // Drawer row 0 is Settings; rows 1 to 3 open the three links in the order of the links
        // array below.
        MapActivity map = launch();
        drawerRow(map, 0);
        assertEquals(PrefsActivity.class.getName(), next(map).getComponent().getClassName());
        int[] links = {R.string.action_get_rate, R.string.action_get_other_apps, R.string.action_get_information};
        for (int i = 0; i < links.length; i++) {
            drawerRow(map, i + 1);
            Intent view = next(map);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(links[i]), view.getDataString());
        }
    }

    /** The tracking checkbox sets and cancels the alarm, storage is pinned without external storage, map type applies on return. */
    @Test
    public void settingsSwitchAlarmPinStorageAndSetMapType() {
        // With external storage unmounted, the stored storage choice "1" must be replaced by "2"
        // and the preference disabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        settings().edit().putBoolean(app.getString(R.string.service_state_key), false)
                .putString(app.getString(R.string.service_time_key), "300000")
                .putString(app.getString(R.string.storage_directory_key), "1").commit();
        // A controller is kept so the map can be stopped and later brought back through restart
        // and resume.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, launchIntent()).setup();
        MapActivity map = controller.get();
        drawerRow(map, 0);
        // Stops the map as leaving it for Settings would, so the resume at the end runs the path
        // that applies the new map type.
        controller.pause().stop();
        PrefsActivity prefs = open(PrefsActivity.class, next(map));
        ListPreference storage = (ListPreference) prefs.findPreference(app.getString(R.string.storage_directory_key));
        assertEquals("2", storage.getValue());
        assertFalse(storage.isEnabled());
        CheckBoxPreference tracking = (CheckBoxPreference) prefs.findPreference(app.getString(R.string.service_state_key));
        long start = System.currentTimeMillis();
        // Checking tracking must arm an alarm 300000 ms (5 minutes) out, the stored interval; peek
        // leaves the alarm in place for the cancel check.
        tracking.setChecked(true);
        long at = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= start + 300000 && at <= System.currentTimeMillis() + 300000);
        tracking.setChecked(false);
        // Unchecking must cancel that alarm, not just stop re-arming it.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        start = System.currentTimeMillis();
        // Row 1 is the interval list; item 2 must store "1800000" and re-arm the alarm 30 minutes
        // out.
        choose(prefs, 1, 2);
        at = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= start + 1800000 && at <= System.currentTimeMillis() + 1800000);
        assertEquals("1800000", settings().getString(app.getString(R.string.service_time_key), null));
        // Row 2 is the map type list; item 2 must broadcast map type 3.
        choose(prefs, 2, 2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PrefsActivity.SETTINGS_MAP_TYPE_CHANGE_ACTION, sent.get(sent.size() - 1).getAction());
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra(PrefsActivity.SETTINGS_MAP_TYPE_VALUE, 0));
        // Brings the stopped map back; the terrain type must be on its map after resume.
        controller.restart().resume();
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapes);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, mapFragment.getMap().getMapType());
    }

    /** Up on each secondary screen starts its parent screen and finishes. */
    @Test
    public void upReturnsToParentScreens() {
        // One stored marker gives the days list a row, which markerList needs to click.
        store(day(2, 10, 12), 0, 0, "A", 1L);
        MapActivity map = launch();
        DaysListActivity days = daysList(map);
        MainActivity list = markerList(days);
        shadowOf(map).clickMenuItem(R.id.seach_activity);
        SearchLocationsActivity search = open(SearchLocationsActivity.class, next(map));
        drawerRow(map, 0);
        PrefsActivity prefs = open(PrefsActivity.class, next(map));
        // StreetPanorama is opened directly, with the LatLng it reads from
        // "choosen_marker_panorama".
        StreetPanorama street = open(StreetPanorama.class, new Intent(app, StreetPanorama.class)
                .putExtra("choosen_marker_panorama", new LatLng(50.45, 30.52)));
        assertUp(list, DaysListActivity.class);
        assertUp(days, MapActivity.class);
        assertUp(search, MapActivity.class);
        assertUp(prefs, MapActivity.class);
        assertUp(street, MapActivity.class);
    }

    /**
     * Clicks the Up item and checks that the parent screen was started and the screen itself is
     * finishing.
     */
    private void assertUp(Activity screen, Class<? extends Activity> parent) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(parent.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Each argument becomes the next address line, starting at index 0.
     */
    private void address(String... lines) {
        Address address = new Address(Locale.US);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        ShadowGeocoderResults.addresses.add(address);
    }

    /**
     * One full tracking run for a fix at the given place, timed now.
     */
    private void track(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The provider is switched on and given the fix as its last known location, which the run
        // reads.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Creates the service, delivers one start command with start id 1 and destroys it, as the
        // alarm would.
        Robolectric.buildService(UpdateLocationService.class).create().startCommand(0, 1).destroy();
        // Runs what the run posted to the main looper before the test reads its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a marker straight to the database, with its display name made from the time by
     * snapShotNameDate.
     */
    private void store(long time, double latitude, double longitude, String description, long nextTime) {
        new NavigatorDataBaseManager(app).addItem(new DataMarker(0, DateConverterUtility.snapShotNameDate(time),
                String.valueOf(latitude), String.valueOf(longitude), description, LocationsDetector.userDescription,
                time, false, nextTime, LocationsDetector.defaultPlaceId));
    }

    private static long day(int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Fixed year and hour, with seconds and milliseconds set to zero, so a time is the same on
        // each run.
        calendar.set(2024, month, date, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static List<Long> times(List<DataMarker> markers) {
        List<Long> times = new ArrayList<>();
        for (DataMarker marker : markers) {
            times.add(marker.getTime());
        }
        return times;
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The package's launch intent, so MapActivity is started as the launcher would start it.
     */
    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private MapActivity launch() {
        return open(MapActivity.class, launchIntent());
    }

    private DaysListActivity daysList(MapActivity map) {
        // The statistic menu item opens the days list.
        shadowOf(map).clickMenuItem(R.id.statistic);
        return open(DaysListActivity.class, next(map));
    }

    /**
     * Opens the marker list of the first, newest day; the days list must have at least one row.
     */
    private MainActivity markerList(DaysListActivity days) {
        ((ListView) days.findViewById(R.id.day_list)).getChildAt(0).findViewById(R.id.day_detail).performClick();
        return open(MainActivity.class, next(days));
    }

    private static void choose(PrefsActivity prefs, int row, int item) {
        // Clicking a list preference's row opens its choice dialog.
        prefs.getListView().performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, item, item);
        // the list posts its dismiss on the dialog's window, which is not attached here
        dialog.dismiss();
        // Lets work posted by the choice run before the test checks preferences, alarms and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drawerRow(MapActivity map, int position) {
        ListView rows = (ListView) map.findViewById(R.id.list_list);
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    /**
     * setup() runs create, start and resume; the idle then runs what those posted.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so calls return intents in
     * the order they were started and null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Trimmed, so padding spaces in the layout's text do not affect the comparisons.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
