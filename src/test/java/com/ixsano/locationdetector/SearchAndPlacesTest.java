/*
 * Robolectric tests that drive the app's screens end to end: category and address search, the
 * map's markers and popup, the place-details panel and its save, website, call, share and roll-up
 * actions, and street view. setUp starts a local Places HTTP server on a free port, points
 * places.api.url at it, and stores one marker for now as the last defined location, so searches
 * and the map centre there. tearDown stops the server and clears the property and the queued
 * geocoder results. The helpers go launcher → search → map by popping started intents in order,
 * and find views by their text or content description.
 */
package com.ixsano.locationdetector;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.utilities.LocationsDetector;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndPlacesTest {

    /**
     * Content description of the cafe's marker, as "lat, lng".
     */
    private static final String CAFE = "50.4512, 30.524";

    private Application app;

    private HttpServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = places.PlacesStandIn.start(0);
        System.setProperty("places.api.url", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/maps/api/place/");
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Today's marker, whose "50.4501, 30.5234" comes first in the map's marker list and
        // centres the searches.
        new NavigatorDataBaseManager(app).addItem(new DataMarker(1, "Today", "50.4501", "30.5234", "Kyiv",
                LocationsDetector.userDescription, now, false, LocationsDetector.defaultNextTime,
                LocationsDetector.defaultPlaceId));
        // Points last_defined_location at that marker's time.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putLong("last_defined_location", now).commit();
    }

    @After
    public void tearDown() {
        standIn.stop(0);
        System.clearProperty("places.api.url");
        ShadowGeocoderResults.addresses.clear();
    }

    /** A category row searches the stand-in around the last location and maps the places. */
    @Test
    public void categorySearchShowsPlacesWithCentreMarker() throws Exception {
        RecyclerView rows = rows();
        // Twelve rows only exist after rows() has measured and laid out the list; row 4 is the
        // cafe category.
        assertEquals(12, rows.getChildCount());
        assertEquals("Cafes", text(rows.getChildAt(4), R.id.recycle_title_line));
        // The first marker is the stored last location; the next two are the places the server
        // returned.
        assertEquals(Arrays.asList("50.4501, 30.5234", CAFE, "50.449, 30.5221"), markers(placesMap(rows)));
    }

    /** A submitted address text maps each geocoded address with all its lines. */
    @Test
    public void addressSearchShowsEachAddress() throws Exception {
        // Queues two geocoder results for the next lookup; the first has two address lines.
        geocode(address(50.45, 30.52, "1 Main Street", "Kyiv"), address(50.46, 30.53, "Main Square"));
        SearchLocationsActivity search = search();
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView())
                .setQuery("Main", true);
        Intent found = next();
        assertEquals(MapActivity.class.getName(),
                app.getPackageManager().resolveActivity(found, 0).activityInfo.name);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, found).setup().get();
        assertEquals(Arrays.asList("50.45, 30.52", "50.46, 30.53"), markers(map));
        find(map, "50.45, 30.52").performClick();
        // The popup joins the address lines with no separator: "1 Main Street" + "Kyiv".
        assertEquals("1 Main StreetKyiv", text(popup(), R.id.actual_marker_address));
    }

    /** The details button opens the panel; save, website, call and roll up act on the place. */
    @Test
    public void placeDetailsPanelActsOnThePlace() throws Exception {
        MapActivity map = placesMap(rows());
        // The popup's details button; clicking it fills the panel from the place-details response.
        View details = tapCafe(map);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        assertNotNull(((ImageView) map.findViewById(R.id.dtails_photo_holder)).getDrawable());
        assertEquals(Arrays.asList("Corner Cafe", "3 Sample Street, Kyiv, 01001, Ukraine", "044 000 0101",
                "+380 44 000 0101", "4.5", "http://example.com/corner-cafe"), Arrays.asList(
                text(map, R.id.dob_slider_title_actual), text(map, R.id.dob_slider_address_actual),
                text(map, R.id.dob_slider_phone_actual), text(map, R.id.dob_slider_international_phone_actual),
                text(map, R.id.dob_slider_rating_actual), text(map, R.id.dob_slider_site_text_actual)));
        map.findViewById(R.id.dob_slider_save_location).performClick();
        boolean saved = false;
        // ORs over all of today's markers, since the saved row's position in the list is not
        // fixed.
        for (DataMarker marker : new NavigatorDataBaseManager(app).getMarkersbyDay(System.currentTimeMillis())) {
            saved |= marker.getPlaceId().equals("place_cafe_1") && marker.isFavore();
        }
        assertTrue(saved);
        map.findViewById(R.id.dob_slider_site_location).performClick();
        Intent site = next();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://example.com/corner-cafe", site.getDataString());
        map.findViewById(R.id.dob_slider_call_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_slider_phone_actual).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Spaces in the phone number are encoded as %20 in the tel URI.
        assertEquals("tel:044%20000%200101", dial.getDataString());
        map.findViewById(R.id.dob_slider_roll_up_command).performClick();
        // Rolling up removes the panel's views, and the "Location" view comes back only after the
        // main looper advances one second.
        assertNull(map.findViewById(R.id.dob_slider_address_actual));
        assertNull(find(map, "Location"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(find(map, "Location"));
    }

    /** Sharing offers to install Facebook, then launches its share activity, or a chooser. */
    @Test
    public void shareGoesToFacebookOrChooser() throws Exception {
        MapActivity map = placesMap(rows());
        tapCafe(map).performClick();
        map.findViewById(R.id.dob_slider_share_location).performClick();
        // Kept so that the same picker can be tapped again after the package is installed.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dob_slider_sahre_facebook_view).performClick();
        // The package is not installed yet, so an alert offers to install it; idle runs the work
        // its positive button posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("market://details?id=com.facebook.katana", install.getDataString());
        // Installs the package and makes it resolve ACTION_SEND for image/png, so the second tap
        // finds its share activity.
        PackageManager pm = app.getPackageManager();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(pm).installPackage(facebook);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.name = "com.facebook.katana.ShareActivity";
        share.activityInfo.applicationInfo = pm.getPackageInfo("com.facebook.katana", 0).applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), share);
        picker.findViewById(R.id.dob_slider_sahre_facebook_view).performClick();
        Intent post = next();
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity"), post.getComponent());
        assertEquals("Corner Cafe\n3 Sample Street, Kyiv, 01001, Ukraine", post.getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = post.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri whose first four bytes are the PNG file signature.
        assertEquals("content", photo.getScheme());
        byte[] head = new byte[4];
        try (InputStream in = app.getContentResolver().openInputStream(photo)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        picker.findViewById(R.id.dob_slider_share_to_all_view).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent grants read access to that Uri.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The radial menu's Street view opens the panorama at the chosen marker. */
    @Test
    public void streetViewShowsPanoramaAtMarker() {
        MapActivity map = launch();
        find(map, "50.4501, 30.5234").performClick();
        find(map, "Location").performClick();
        // The label of the radial menu's street-view item, leading spaces and line break included.
        find(map, "  Street\n  view").performClick();
        StreetPanorama panorama = Robolectric.buildActivity(StreetPanorama.class, next()).setup().get();
        assertEquals("50.4501, 30.5234", ((TextView) panorama.getSupportFragmentManager()
                .findFragmentById(R.id.street_view_panorama).getView()).getText().toString());
    }

    private MapActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // MapActivity is built with the package's launch intent, the same one the launcher would
        // send.
        return Robolectric.buildActivity(MapActivity.class, launcher).setup().get();
    }

    private SearchLocationsActivity search() {
        // The menu item starts SearchLocationsActivity; next() pops that intent to build it.
        shadowOf(launch()).clickMenuItem(R.id.seach_activity);
        return Robolectric.buildActivity(SearchLocationsActivity.class, next()).setup().get();
    }

    private RecyclerView rows() {
        RecyclerView rows = (RecyclerView) search().findViewById(R.id.searcher_recycler_view);
        // An exact 1080 × 5000 size is enough for all twelve rows, so every row gets a child view
        // that the tests can click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        return rows;
    }

    private MapActivity placesMap(RecyclerView rows) throws InterruptedException {
        // The places search runs asynchronously, so the loop polls up to 200 × 50 ms = 10 s; peek
        // leaves the intent in the queue for next().
        rows.getChildAt(4).performClick();
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        return Robolectric.buildActivity(MapActivity.class, next()).setup().get();
    }

    private View tapCafe(MapActivity map) {
        find(map, CAFE).performClick();
        return popup().findViewById(R.id.details_popup_view);
    }

    private void geocode(Address... found) {
        ShadowGeocoderResults.addresses.addAll(Arrays.asList(found));
    }

    private Intent next() {
        // Removes the intent from the queue, so each started activity is returned once, in start
        // order.
        return shadowOf(app).getNextStartedActivity();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static Address address(double latitude, double longitude, String... lines) {
        Address address = new Address(java.util.Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Line i goes to address line index i, keeping the given order.
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    /**
     * Reads the map fragment's ImageView children in child order and returns their content
     * descriptions.
     */
    private static List<String> markers(MapActivity map) {
        ViewGroup view = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.mapes).getView();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ImageView) {
                found.add(String.valueOf(view.getChildAt(i).getContentDescription()));
            }
        }
        return found;
    }

    private static String text(Object root, int id) {
        // root must be a View or a MapActivity; a MapActivity is searched from its window's decor
        // view.
        View view = root instanceof View ? (View) root : ((MapActivity) root).getWindow().getDecorView();
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View find(MapActivity map, String text) {
        return find(map.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first pre-order search that returns the first match or null. TextViews match by text
     * and other views by content description; String.valueOf turns a null description into "null"
     * instead of throwing.
     */
    private static View find(View view, String text) {
        if (text.equals(String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
