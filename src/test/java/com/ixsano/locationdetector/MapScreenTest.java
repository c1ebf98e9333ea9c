/*
 * Drives MapActivity under Robolectric against the real marker database and shared preferences. A
 * test seeds markers through store, opens the screen with open, acts through views, menus, the
 * drawer calendar or a started UpdateLocationService, and then reads the result back. Map markers
 * are read as ImageView children of the map fragment's view, whose content description is
 * "latitude, longitude", and the info window is that view's first non-image child. Each action is
 * followed by idle, so posted work finishes before the assertions run.
 */
package com.ixsano.locationdetector;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.services.UpdateLocationService;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.GeocoderDataExecuter;
import com.ixsano.locationdetector.utilities.LocationsDetector;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Each test gets a fresh Application from Robolectric, so the markers and preferences written
     * by store do not carry over into the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so a value set by one test has to be removed
        // here or every later test would see it too.
        System.clearProperty("gms.unavailable");
    }

    /** The map screen, its drawer and arc menu; tracking starts; today's stored markers are drawn. */
    @Test
    public void startShowsScreenStartsTrackingAndDrawsTodaysMarkers() {
        // Both markers get next time 1L, which keeps them plain points rather than time ranges.
        // Each store call also overwrites last_defined_location, so 9:00 is the value left behind.
        store(at(0, 8), "50.4", "30.5", "Khreshchatyk 1", LocationsDetector.userDescription, 1L);
        store(at(0, 9), "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        assertEquals("Location Detector", a.getSupportActionBar().getTitle());
        assertTrue(a.findViewById(R.id.calendar) instanceof CalendarView);
        assertEquals(Arrays.asList("Settings", "Rate the app", "Other apps", "About us"),
                texts(a.findViewById(R.id.list_list)));
        // Five children: child 0, which the map-type test clicks before every item, and the four
        // items it then selects.
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.arc_menu_2)).getChildCount());
        assertEquals(UpdateLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The later marker comes first in the map view's children.
        assertEquals(Arrays.asList("50.41, 30.52", "50.4, 30.5"), positions(a));
    }

    /** With a stored last location but no markers today the map centres on that location. */
    @Test
    public void startCentresOnLastLocationWithoutTodaysMarkers() {
        // at(-1, 9) is yesterday, so today has no markers. store still records this time as the
        // last defined location, and the camera target below must match its coordinates.
        store(at(-1, 9), "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        assertTrue(positions(a).isEmpty());
        LatLng target = map(a).getCameraPosition().target;
        assertEquals(50.41, target.latitude, 1e-9);
        assertEquals(30.52, target.longitude, 1e-9);
    }

    /** The tracking service's broadcasts add a new marker to the open map, then replace it when extended. */
    @Test
    public void trackingRunsUpdateTheOpenMap() {
        store(at(0, 8), "50.4", "30.5", "Khreshchatyk 1", LocationsDetector.userDescription, 1L);
        store(at(0, 9), "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        // The service runs with the same intent the screen used to start it, and it needs the
        // location permission before the fix set by fix can be read.
        Intent service = shadowOf(app).getNextStartedService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(50.45, 30.6);
        Robolectric.buildService(UpdateLocationService.class, service).create().startCommand(0, 1);
        idle();
        assertEquals(Arrays.asList("50.45, 30.6", "50.41, 30.52", "50.4, 30.5"), positions(a));
        // The new fix is about 13 m from the previous one (0.0001° of latitude ≈ 11.1 m, 0.0001°
        // of longitude at 50.45° ≈ 7.1 m), and the unchanged list of three shows the marker was
        // replaced rather than a fourth one added.
        fix(50.4501, 30.6001);
        Robolectric.buildService(UpdateLocationService.class, service).create().startCommand(0, 2);
        idle();
        assertEquals(Arrays.asList("50.45, 30.6", "50.41, 30.52", "50.4, 30.5"), positions(a));
    }

    /** Picking a day in the drawer's calendar draws that day's markers; an empty day shows a toast. */
    @Test
    public void calendarDayDrawsItsMarkersOrToastsWhenEmpty() {
        // Forty days back keeps the day clear of today and yesterday. The second marker, 3600000
        // ms later, falls at 11:00 on the same day.
        long day = at(-40, 10);
        store(day, "50.4", "30.5", "Khreshchatyk 1", LocationsDetector.userDescription, 1L);
        store(day + 3600000, "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        CalendarView calendar = (CalendarView) a.findViewById(R.id.calendar);
        // Scrolling the calendar to the day makes its cell part of the view tree that pickDay
        // searches.
        calendar.setDate(day);
        idle();
        assertTrue(pickDay(calendar, day));
        idle();
        assertEquals(Arrays.asList("50.41, 30.52", "50.4, 30.5"), positions(a));
        // 86400000 ms later is the next day, which holds no markers, so only the toast appears.
        assertTrue(pickDay(calendar, day + 86400000));
        idle();
        assertEquals("There are no marshrutes in this day", ShadowToast.getTextOfLatestToast());
    }

    /** The arc menu's four items switch the map type. */
    @Test
    public void arcMenuItemsSwitchMapType() {
        MapActivity a = open();
        ViewGroup arc = (ViewGroup) a.findViewById(R.id.arc_menu_2);
        // Counting down from 4 to 1 covers the four GoogleMap type constants (1 normal, 2
        // satellite, 3 terrain, 4 hybrid), and each one must equal the index of the item that was
        // clicked.
        for (int type = 4; type >= 1; type--) {
            arc.getChildAt(0).performClick();
            arc.getChildAt(type).performClick();
            assertEquals(type, map(a).getMapType());
        }
    }

    /** The snapshot menu item writes a PNG named after the route's first marker into the app's files. */
    @Test
    public void snapshotWritesPng() throws Exception {
        long first = at(0, 8);
        store(first, "50.4", "30.5", "Khreshchatyk 1", LocationsDetector.userDescription, 1L);
        store(at(0, 9), "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        shadowOf(a).clickMenuItem(R.id.map_screen_shoot);
        // The file name comes from the first marker's time passed through snapShotNameDate, not
        // from the time the snapshot is taken.
        File png = new File(app.getFilesDir(), DateConverterUtility.snapShotNameDate(first) + ".png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        assertEquals("Image saved into the appliaction folder", ShadowToast.getTextOfLatestToast());
    }

    /** A marker tap opens the radial menu and a popup with time range, address or coordinates, description. */
    @Test
    public void markerTapShowsRadialMenuAndPopup() {
        long t = at(0, 9);
        store(at(0, 8), "50.4", "30.5", "Khreshchatyk 1", LocationsDetector.userDescription, 1L);
        // Storing the geocoder failure text as the address makes the popup show coordinates
        // instead. The 10:00 next time makes it show a range ending at 10:00:00.
        store(t, "50.41", "30.52", GeocoderDataExecuter.problemGeocoderMessge, "Lunch", at(0, 10));
        MapActivity a = open();
        tap(a, "50.41, 30.52");
        assertTrue(radialMenu(a).isAttachedToWindow());
        assertEquals(Arrays.asList(DateConverterUtility.snapShotNameDate(t) + " - 10:00:00",
                "Latitude is 50.41, longitude is 30.52", "Lunch"), popupTexts());
        // The 8:00 marker keeps the default description and next time 1L, so its popup holds only
        // the date and the address.
        tap(a, "50.4, 30.5");
        assertEquals(Arrays.asList(DateConverterUtility.snapShotNameDate(at(0, 8)), "Khreshchatyk 1"),
                popupTexts());
    }

    /** The radial menu's favourite, description, Info, Street view and close items. */
    @Test
    public void radialMenuItemsSaveOpenAndClose() {
        long t = at(0, 9);
        store(t, "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        tap(a, "50.41, 30.52");
        RadialMenuWidget menu = radialMenu(a);
        click(menu, "Location");
        click(menu, "Favourite");
        // stored reads the row back from the database, so this checks the saved flag and not just
        // the on-screen state.
        assertTrue(stored(t).isFavore());
        // The favourite marker's icon must be pixel-equal to the red circle drawable decoded from
        // resources.
        assertTrue(((BitmapDrawable) find(a, "50.41, 30.52").getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_action_marker_circle_red)));
        click(menu, "Tale");
        saveDescription("Home");
        assertEquals("Home", stored(t).getUserDescription());
        assertTrue(popupTexts().contains("Home"));
        // A single entry shows that saving a description redraws the marker instead of adding
        // another.
        assertEquals(Arrays.asList("50.41, 30.52"), positions(a));
        click(menu, "Info");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("maps.google.com", view.getData().getAuthority());
        // The q value has no space between the coordinates, unlike the content descriptions that
        // positions reads.
        assertEquals("50.41,30.52", view.getData().getQueryParameter("q"));
        // click compares the full label, so its leading spaces and line break have to match
        // exactly.
        click(menu, "  Street\n  view");
        Intent street = shadowOf(a).getNextStartedActivity();
        assertEquals(StreetPanorama.class.getName(), street.getComponent().getClassName());
        LatLng point = street.getParcelableExtra("choosen_marker_panorama");
        assertEquals(50.41, point.latitude, 1e-9);
        assertEquals(30.52, point.longitude, 1e-9);
        // The popup is taken before Close, so it can still be checked after the menu is gone.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(menu, "Close");
        assertFalse(popup.isShowing());
        assertFalse(menu.isAttachedToWindow());
    }

    /** A marker's info window shows date, address and the add hint; tapping it saves a description. */
    @Test
    public void infoWindowShowsMarkerAndEditsDescription() {
        long t = at(0, 9);
        store(t, "50.41", "30.52", "Khreshchatyk 9", LocationsDetector.userDescription, 1L);
        MapActivity a = open();
        // Only one marker is stored, so the first key in markersConnector is that marker.
        Marker marker = a.markersConnector.keySet().iterator().next();
        marker.showInfoWindow();
        assertEquals(Arrays.asList(DateConverterUtility.snapShotNameDate(t), "Khreshchatyk 9",
                "Tap to add a description"), texts(infoWindow(a)));
        infoWindow(a).performClick();
        saveDescription("Home");
        assertEquals("Home", stored(t).getUserDescription());
        // The third text changes from the hint to the saved description once the dialog's positive
        // button has been pressed.
        assertEquals("Home", texts(infoWindow(a)).get(2));
        assertEquals(Arrays.asList("50.41, 30.52"), positions(a));
    }

    /** Without Play services the screen shows the error dialog, stops tracking and hides the map controls. */
    @Test
    public void withoutPlayServicesTrackingStopsAndMapControlsHide() {
        System.setProperty("gms.unavailable", "true");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // An alarm that will start the service is scheduled before the screen opens, so the empty
        // alarm list checked below shows that opening the screen cancels it.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 900000, PendingIntent.getService(app,
                250591, new Intent(app, UpdateLocationService.class), PendingIntent.FLAG_ONE_SHOT));
        MapActivity a = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Problem", shadowOf((AlertDialog) dialog).getTitle());
        assertEquals(UpdateLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertFalse(menu.findItem(R.id.statistic).isVisible());
        assertFalse(menu.findItem(R.id.map_screen_shoot).isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.arc_menu_2).getVisibility());
        ListView rows = (ListView) a.findViewById(R.id.list_list);
        // Row 0 is Settings, and with the property set it must start nothing and show a toast
        // instead.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Settings activity isn`t available, until you not update Google Service Libraries",
                ShadowToast.getTextOfLatestToast());
        // After a tracking run and a calendar pick, no markers may be drawn, and a second open
        // must stay empty with the arc menu still hidden.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(50.45, 30.6);
        Robolectric.buildService(UpdateLocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
        CalendarView calendar = (CalendarView) a.findViewById(R.id.calendar);
        calendar.setDate(at(0, 10));
        idle();
        assertTrue(pickDay(calendar, at(0, 10)));
        idle();
        assertTrue(positions(a).isEmpty());
        MapActivity again = open();
        assertTrue(positions(again).isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.arc_menu_2).getVisibility());
    }

    private MapActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create through resume and makes the activity visible; the idle that follows
        // lets posted map and marker work finish.
        MapActivity a = Robolectric.buildActivity(MapActivity.class, launch).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local time at hour:00:00.000, shifted by the given number of days; at(0, 8) is 08:00 today
     * and at(-1, 9) is 09:00 yesterday. Calendar.add rolls the month and year when needed.
     */
    private static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Setting year, month and day again after add keeps the shifted date while the time fields
        // are reset.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Stores an own marker with id 0, favourite false and the default place id. commit writes the
     * preference synchronously, so the screen sees it as soon as it opens.
     */
    private void store(long time, String lat, String lon, String address, String note, long next) {
        new NavigatorDataBaseManager(app).addItem(new DataMarker(0, DateConverterUtility.snapShotNameDate(time),
                lat, lon, address, note, time, false, next, LocationsDetector.defaultPlaceId));
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("last_defined_location", time).commit();
    }

    private DataMarker stored(long time) {
        // Each test gives its markers distinct times, so the time alone picks out the row.
        return new NavigatorDataBaseManager(app).getMarkerByTime(time);
    }

    private void fix(double lat, double lon) {
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The provider is enabled and its last known location set on the shadow manager; the next
        // service run reports this point, as the tracking tests show.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static GoogleMap map(MapActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapes)).getMap();
    }

    private static ViewGroup mapView(MapActivity a) {
        return (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.mapes).getView();
    }

    /**
     * Returns the image children in child order. Any other child, such as an open info window, is
     * not counted.
     */
    private static List<String> positions(MapActivity a) {
        List<String> positions = new ArrayList<>();
        for (int i = 0; i < mapView(a).getChildCount(); i++) {
            if (mapView(a).getChildAt(i) instanceof ImageView) {
                positions.add(String.valueOf(mapView(a).getChildAt(i).getContentDescription()));
            }
        }
        return positions;
    }

    /**
     * Returns the last child whose description matches, or null when none does, in which case tap
     * fails with a NullPointerException.
     */
    private static ImageView find(MapActivity a, String position) {
        ImageView marker = null;
        for (int i = 0; i < mapView(a).getChildCount(); i++) {
            if (position.equals(mapView(a).getChildAt(i).getContentDescription())) {
                marker = (ImageView) mapView(a).getChildAt(i);
            }
        }
        return marker;
    }

    private static void tap(MapActivity a, String position) {
        find(a, position).performClick();
        idle();
    }

    private static View infoWindow(MapActivity a) {
        for (int i = 0; i < mapView(a).getChildCount(); i++) {
            if (!(mapView(a).getChildAt(i) instanceof ImageView)) {
                return mapView(a).getChildAt(i);
            }
        }
        return null;
    }

    private static RadialMenuWidget radialMenu(MapActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The radial menu is taken to be the last child added to the content frame.
        return (RadialMenuWidget) content.getChildAt(content.getChildCount() - 1);
    }

    private static void click(ViewGroup menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every child is cast to TextView, and a label that matches nothing throws an
            // AssertionError, so a misspelt name fails the test.
            if (name.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    private static void saveDescription(String text) {
        // The latest alert dialog's custom view must be its EditText, and the positive button
        // saves what was typed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> popupTexts() {
        return texts(shadowOf(app).getLatestPopupWindow().getContentView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only views that are VISIBLE themselves and have text are collected, trimmed, in
        // depth-first order. A hidden parent does not exclude its children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Searches the tree for the view whose accessibility provider shows this day's month. The
     * provider's virtual view ids are the day-of-month numbers, and clicking one picks that day.
     */
    private static boolean pickDay(View view, long day) {
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // The day cell's description has to match a two-digit day, the full month name and a
        // four-digit year; this rules out a provider showing another month with the same day
        // number.
        if (provider != null && DateFormat.format("dd MMMM yyyy", c).toString().equals(
                String.valueOf(provider.createAccessibilityNodeInfo(dayOfMonth).getContentDescription()))) {
            return provider.performAction(dayOfMonth, AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pickDay(((ViewGroup) view).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        // false means no visible calendar cell matched, which the callers' assertTrue reports.
        return false;
    }
}
