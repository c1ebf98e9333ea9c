/*
 * Shows stored location markers on a Google map, joins them with a polyline and offers actions on
 * each marker through a radial menu, a popup and a sliding details panel. onCreate gets the map
 * and draws today's stored markers, or centres on the last saved location when there are none. It
 * then redraws according to the launching intent's action (day markers, day markers with a chosen
 * one, searched places, geocoded addresses) and registers a receiver that redraws on calendar and
 * detector broadcasts. globalMarkerList holds what is shown, markersConnector maps each map Marker
 * to its DataMarker, and arrayPoints collects positions for the polyline and camera bounds. Before
 * a redraw the map and arrayPoints are cleared, because init appends to arrayPoints and builds
 * each polyline and camera fit from the whole list.
 */
package com.ixsano.locationdetector;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.capricorn.ArcMenu;
import com.ixsano.locationdetector.NavigationDrawerFragment.NavigationDrawerCallbacks;
import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.Place;
import com.ixsano.locationdetector.dbo.PlaceDetails;
import com.ixsano.locationdetector.services.UpdateLocationService;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.GeocoderDataExecuter;
import com.ixsano.locationdetector.utilities.LocationsDetector;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;
import com.ixsano.locationdetector.utilities.PlaceDetailsDefiner;
import com.ixsano.locationdetector.utilities.PlacePhotoDefiner;
import com.ixsano.locationdetector.utilities.SnapshotTakerUtility;
import com.ixsano.locationdetector.utilities.SocialNetworksSharingUtility;
import com.ixsano.locationdetector.utilities.UriBuilderUtility;
import com.dobmob.dobsliding.DobSlidingMenu;
import com.dobmob.dobsliding.events.OnCollapsedListener;
import com.dobmob.dobsliding.events.OnExpandedListener;
import com.dobmob.dobsliding.exceptions.NoActionBarException;
import com.dobmob.dobsliding.models.SlidingItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuItem;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuItem.RadialMenuItemClickListener;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Besides the lifecycle callbacks, the activity is itself registered in mapInitializer as the
 * info-window click listener and the camera-change listener. onMapClick, onMapLongClick, onClick
 * and onNavigationDrawerItemSelected have empty bodies here.
 */
public class MapActivity extends ActionBarActivity implements OnInfoWindowClickListener, OnMapLongClickListener,
        OnMapClickListener, OnClickListener, NavigationDrawerCallbacks,
        OnCameraChangeListener {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Arc menu icons. Entry i is paired with MAP_TYPE[i] in initArcMenu, so the two arrays must
     * keep the same length and order.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.ic_action_normal, R.drawable.ic_action_satellite,
            R.drawable.ic_action_terrain, R.drawable.ic_action_hybrid};

    /**
     * Map types chosen from the arc menu, indexed by the position of the tapped arc item.
     */
    private static final int[] MAP_TYPE = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID};

    /**
     * Radial menu built once in radialMenuInitializer and shown on every marker click; attaching
     * and detaching it also drives snapshots and popup dismissal.
     */
    private RadialMenuWidget pieMenu;

    /**
     * Radial menu entries. All are created in radialMenuInitializer; the close item sits in the
     * centre and the others are grouped under the two category items.
     */
    public RadialMenuItem menuCloseItem, menuLocationItem, menuNavigationItem, locationSetFavore,
            locationSetUserDescription, locationGetVotes,
            locationStreetView, navigationBuildPath, navigationRemove, navigationChoosePunkt;

    /**
     * Replaced by a new instance each time a snapshot is requested, either from the options menu
     * or when the radial menu attaches.
     */
    private SnapshotTakerUtility stUtility;

    /**
     * Snapshot file written for sharing. It is set only by the snapshot callback when shareValue
     * is true, and stays null until such a snapshot completes; the share buttons pass it on as it
     * is.
     */
    private File file;

    /**
     * Broadcast action the receiver handles as a detector update; its marker list travels under
     * MARKERS.
     */
    public static final String SHOW_MARKERS = "com.example.testappl.map_activity.show_markers";

    public static final String MARKERS = "com.example.testappl.map_activity.markers_collection";

    /**
     * Launch action for showing one day's markers, which arrive under DAY_MARKERS.
     */
    public static final String SHOW_DAY_MARKERS = "com.example.testappl.map_activity.show_day_markers";

    /**
     * Launch action like SHOW_DAY_MARKERS, but the list comes under DAY_MARKERS_WITH_MARKER and
     * the marker whose time is given under CHOOSEN_MARKER is highlighted.
     */
    public static final String SHOW_DAY_MARKERS_CHOOSEN_MARKER = "com.example.testappl.map_activity.show_day_markers_choosen_marker";

    public static final String DAY_MARKERS = "com.example.testappl.map_activity.day_markers_collection";

    public static final String DAY_MARKERS_WITH_MARKER = "com.example.testappl.map_activity.show_day_markers_collection";

    /**
     * Extra key under which the street view button passes the selected marker's LatLng to
     * StreetPanorama.
     */
    private static final String SHOW_MARKER_PANORAMA = "choosen_marker_panorama";

    /**
     * Label and key of the radial item navigationChoosePunkt.
     */
    private static final String chooseAsPunkt = "Add";

    /**
     * Label of the radial item that edits a marker's user description. The local variables with
     * the same name inside the dialog handlers hide this field.
     */
    private static final String userDescription = "Tale";

    /**
     * Label of the radial item that opens a URI built from the selected marker.
     */
    private static final String getVotes = "Info";

    /**
     * File name used by CaptureMapScreen when saving the snapshot meant for sharing.
     */
    public static final String sharingPhotoTitle = "sharingPhoto";

    /**
     * Street view label; the embedded line break splits the text over two lines.
     */
    private static final String viewStreet = "  Street\n  view";

    /**
     * Popup for the selected marker, replaced on each popUpMenuInitializer call and dismissed by
     * the close item, by the details button or when the radial menu detaches.
     */
    private PopupWindow popUpWindow;

    /**
     * Launching intent, replaced in onCreate by an ACTION_MAIN intent when it has no action, so
     * that the later getAction().equals checks have a non-null action to compare.
     */
    private Intent intent;

    /**
     * Application-wide ContextInitializer instance; here it remembers the marker whose details
     * panel was opened, so the popup can be rebuilt after the panel rolls up.
     */
    public ContextInitializer dataKeeper;

    /**
     * Null when the map fragment returns no map (for example when Google Play services are
     * unavailable); most drawing paths check this before use.
     */
    private GoogleMap map;

    private SupportMapFragment mapFragment;

    /**
     * Positions of the markers drawn so far, appended by init in list order. The polyline and the
     * camera bounds are built from it, so it must be cleared before redrawing or the old points
     * remain part of the line.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<>();

    /**
     * Rebuilt in every init call; a new polyline is added through all the points collected so far.
     */
    private PolylineOptions polylineOptions;

    /**
     * marker is the last Marker added by init or personalyDrawer; selectMarker is the last one
     * clicked and is the target of the radial menu actions.
     */
    private Marker marker, selectMarker;

    /**
     * Position of the last clicked marker; null until a marker has been clicked, which the street
     * view action checks.
     */
    private LatLng selectMarkerPosition;

    private LatLng plHelp = null;

    private View layoutPopUp;

    /**
     * Today's markers loaded in onCreate; copied into globalMarkerList before drawing.
     */
    private ArrayList<DataMarker> list;

    private BroadcastReceiver bcReceiver;

    /**
     * Links each Marker on the map to the DataMarker it was drawn from. Filled by init and
     * personalyDrawer; the info window, the popup and all radial actions look the clicked marker
     * up here.
     */
    public HashMap<Marker, DataMarker> markersConnector = new HashMap<>();

    /**
     * Links each DataMarker built from a search result to its Place; donSlidingInitializer reads
     * the place's photo reference through it.
     */
    public HashMap<DataMarker, Place> placeMarkersConnector = new HashMap<>();

    private NavigatorDataBaseManager ndHelper;

    /**
     * Sentinel description. When a marker still carries it, the info window shows the add-marker
     * prompt and the popup leaves the description view unchanged.
     */
    private String defaultUserDescription = "There is no user description yet";

    /**
     * Sliding details panel. It stays null until donSlidingInitializer runs, is disabled while a
     * new popup loads and is enabled again when place details are available.
     */
    private DobSlidingMenu vSlidingMenu;

    private UriBuilderUtility ubUtility;

    /**
     * True when a GoogleMap was obtained. It is broadcast at the end of mapInitializer and passed
     * to the drawer fragment in updateFragmentAccessState.
     */
    private boolean mapStatus;

    /**
     * Highlight time passed to markersDrawer when no marker should be circled. It holds null,
     * which markersDrawer treats as no highlight.
     */
    public static Long markerState = null;

    /**
     * Key in the "MyPrefs" preferences of the time of the last saved location; -1 is read when it
     * is absent.
     */
    private static final String LAST_LOCATION = "last_defined_location";

    /**
     * Camera update fitting all drawn points, built in cameraBuilder.
     */
    private CameraUpdate globalMarchruteCamera;

    private CameraPosition globalMarchruteCameraPosition;

    /**
     * Zoom that cameraBuilder's fit produced; the marker click handler reuses it so that zooming
     * to a marker keeps the route's scale.
     */
    private float globalZoom;

    /**
     * Phone numbers of the place shown in the sliding panel, read by the call dialog's handlers.
     */
    private String currentNumber, currentInterNumber;

    private LatLngBounds.Builder builder;

    public static final String CALENDAR_MARKERS = "com.ixsano.locationdetector.map_activity.from_calendar_locations_history";

    public static final String SHOW_CALENDAR_MARKERS = "com.ixsano.locationdetector.map_activity.show_from_calendar_locations_history";

    /**
     * Extra key of the Address list that comes with the FIND_ADDRESSES launch action.
     */
    private static final String ADDRESSES_LIST = "com.example.testappl.map_activity.addresses";

    private static final String FIND_ADDRESSES = "com.example.testappl.map_activity.show_addresses";

    public static final String SETTINGS_MAP_TYPE_VALUE = "preference_activity_map_type_value";

    public static final String SETTINGS_MAP_TYPE_CHANGE_ACTION = "preference_activity_map_type_value_change_action";

    /**
     * Storage target for map snapshots, read from the settings with "2" as the default. In
     * CaptureMapScreen 1 selects external storage and other values internal storage. onStart
     * refreshes it.
     */
    public Integer prefStorageGlobalTypeValue = null;

    /**
     * Launch action for showing places found by the search screen; the places travel under
     * FIND_SEARCHED_PLACES_VALUES and the search centre under CENTER_MARKER_OF_SEARCH.
     */
    private static final String FIND_SEARCHED_PLACES = "com_ixsano_locationdetector_SearchLocationsActivity_finded_places";

    private static final String FIND_SEARCHED_PLACES_VALUES = "com_ixsano_locationdetector_SearchLocationsActivity_finded_places_values";

    private static final String CENTER_MARKER_OF_SEARCH = "com_ixsano_locationdetector_SearchLocationsActivity_center_marker_values";

    /**
     * Extra key of the time of the marker to highlight with SHOW_DAY_MARKERS_CHOOSEN_MARKER.
     */
    private static final String CHOOSEN_MARKER = "choosen_marker_attribute";

    /**
     * Camera bearing in degrees. Each marker click adds 90 (0 while search results are shown), so
     * successive clicks give 180, 270, 360, 450 and so on; the value is never reduced here.
     */
    public float myBearing = 90;

    /**
     * The service intent and the PendingIntent with request code 250591 are used only to cancel a
     * matching alarm when no map is available.
     */
    private PendingIntent pIntentStop;

    private AlarmManager alarmStop;

    private Intent serviceIntentStop;

    public ArrayList<PlaceDetails> markersDetails;

    /**
     * Details of the last place loaded by popUpMenuInitializer; the popup's details button hands
     * them to donSlidingInitializer.
     */
    private PlaceDetails currentPlaceDetails;

    private List<RadialMenuItem> childrenLocation = new ArrayList<RadialMenuItem>();

    private List<RadialMenuItem> childrenNavigation = new ArrayList<RadialMenuItem>();

    /**
     * Options menu saved in onCreateOptionsMenu; null before that, and viewStatusDefineNageative
     * reads it through getMenu.
     */
    private Menu globalMenu = null;

    /**
     * Markers currently shown, in drawing order. Redraws, edits and the detector receiver all work
     * on this list, and edits to a marker are copied into it by matching ids.
     */
    private ArrayList<DataMarker> globalMarkerList = new ArrayList<>();

    /**
     * Set when a detector broadcast replaces an existing marker with the same id; it is reset
     * right after the map is cleared.
     */
    private boolean replacementState = false;

    /**
     * Set once search results are shown. After that, init skips polylines, the marker click adds
     * no bearing and SHOW_MARKERS broadcasts are ignored; nothing in this class sets it back to
     * false.
     */
    public boolean searchActivityResponseState = false;

    /**
     * Builds the UI and the map, draws the initial markers, applies the launching intent's action,
     * then registers the broadcast receiver. The radial menu is built before the map so that the
     * marker click handler finds pieMenu ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_new_app_icon);
        getSupportActionBar().setTitle(R.string.app_name);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);
        // The drawer needs both the fragment id and the DrawerLayout it slides within.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout_map));
        ArcMenu arcMenu = (ArcMenu) findViewById(R.id.arc_menu_2);
        // Each arc item switches the map type; see initArcMenu.
        initArcMenu(arcMenu, ITEM_DRAWABLES);
        radialMenuInitializer();
        ContextInitializer contInit = ContextInitializer.getInstance();
        dataKeeper = contInit;
        // The location service is started only on the first launch, as tracked by the
        // ContextInitializer instance; the flag is cleared right away so later activity starts
        // skip it.
        if (contInit.isFirstLaynch()) {
            startService(new Intent(this, UpdateLocationService.class));
            contInit.setFirstLaynch(false);

        }
        // "MyPrefs" holds the time of the last saved location under LAST_LOCATION.
        SharedPreferences pref = ContextInitializer.getContext().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored as a string and parsed here, so a non-numeric value would throw
        // NumberFormatException.
        prefStorageGlobalTypeValue = Integer.valueOf(settingsPreferences.getString(
                getResources().getString(R.string.storage_directory_key),
                "2"));
        // The default "1" equals GoogleMap.MAP_TYPE_NORMAL. Note that onStart reads the map type
        // under R.string.map_type_key rather than "mapType".
        int prefMApTypeValue = Integer.parseInt(
                settingsPreferences.getString("mapType", "1"));
        Long mapFocusValue = pref.getLong(LAST_LOCATION, -1);
        NavigatorDataBaseManager ndbManager = new NavigatorDataBaseManager(getApplicationContext());
        // Looks up the marker saved at that time; the result is dereferenced right below, so it is
        // expected to be non-null.
        DataMarker focusMarker = ndbManager.getMarkerByTime(mapFocusValue);
        // Reference comparison with markerState, which is null, so this branch runs only when the
        // marker's time is null; the map is then set up without drawing or moving the camera.
        if (focusMarker.getTime() == markerState) {
            mapInitializer(prefMApTypeValue);
        } else {
            // Coordinates are stored as strings and parsed; non-numeric text throws
            // NumberFormatException.
            double latitude = Double.parseDouble(focusMarker.getLatitude());
            double longitude = Double.parseDouble(focusMarker.getLongitude());
            mapInitializer(prefMApTypeValue);
            ndHelper = new NavigatorDataBaseManager(getApplicationContext());
            // showing all markers by current day
            list = ndHelper.getMarkersbyDay(System.currentTimeMillis());
            // With markers saved today they are drawn and the camera fits them; otherwise the
            // camera just flies to the last saved location at zoom 3.
            if (map != null && list != null && list.size() > 0) {
                // Clearing and then inserting at index 0 leaves globalMarkerList as an exact copy
                // of list.
                globalMarkerList.clear();
                globalMarkerList.addAll(0, list);
                markersDrawer(globalMarkerList, markerState);
            } else if (map != null) {
                cameraInitializer(latitude, longitude);
            }
        }
        intent = getIntent();
        // getIntent is checked for null and the intent's action for null, so the equals calls
        // below always have an action.
        if (getIntent() == null || intent.getAction() == null) {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        // Shows the markers of one chosen day in place of the ones drawn above.
        if (map != null && intent != null && intent.getAction().equals(SHOW_DAY_MARKERS)) {
            ArrayList<DataMarker> markers = intent.getParcelableArrayListExtra(DAY_MARKERS);
            // Keeps only markers whose place id equals LocationsDetector.defaultPlaceId. Stepping
            // i back after a removal re-checks the element that shifted into slot i; for [place,
            // place, default] both place entries go and only the default one stays.
            for (int i = 0; i < markers.size(); i++) {
                if (!markers.get(i).getPlaceId().equals(LocationsDetector.defaultPlaceId)) {
                    markers.remove(i);
                    i--;
                }
            }
            // Clears what the code above drew, so the day's route is not mixed with today's
            // polyline and points.
            map.clear();
            arrayPoints.clear();
            globalMarkerList.clear();
            globalMarkerList.addAll(0, markers);
            markersDrawer(globalMarkerList, markerState);
        }
        // Same as the day view, but one marker can be circled.
        if (map != null && intent != null && intent.getAction().equals(SHOW_DAY_MARKERS_CHOOSEN_MARKER)) {
            ArrayList<DataMarker> markers = intent.getParcelableArrayListExtra(DAY_MARKERS_WITH_MARKER);
            for (int i = 0; i < markers.size(); i++) {
                if (!markers.get(i).getPlaceId().equals(LocationsDetector.defaultPlaceId)) {
                    markers.remove(i);
                    i--;
                }
            }
            Bundle chosMarker = intent.getExtras();
            map.clear();
            arrayPoints.clear();
            globalMarkerList.clear();
            globalMarkerList.addAll(0, markers);
            // getLong returns 0 when CHOOSEN_MARKER is missing, so then only a marker whose time
            // is 0 would be circled.
            if (chosMarker != null) {
                Long markerAttribute = chosMarker.getLong(CHOOSEN_MARKER);
                markersDrawer(globalMarkerList, markerAttribute);
            } else {
                markersDrawer(globalMarkerList, markerState);
            }
        }
        // Shows places from the search screen. Each Place becomes a DataMarker with ids 1, 2, 3
        // and so on from the counter, and the user description "This is a Google object", which
        // popUpMenuInitializer recognises.
        if (map != null && intent != null && intent.getAction().equals(FIND_SEARCHED_PLACES)) {
            ArrayList<Place> findedPlaces = intent.getParcelableArrayListExtra(FIND_SEARCHED_PLACES_VALUES);
            Bundle center = intent.getExtras();
            // The search centre is drawn by personalyDrawer with the red icon. It is not in
            // globalMarkerList, so it takes no part in the route or the camera fit.
            DataMarker centerMarker = center.getParcelable(CENTER_MARKER_OF_SEARCH);
            ArrayList<DataMarker> mutatePlaceDMarkerObjects = new ArrayList<>();
            AtomicInteger identifierGenerator = new AtomicInteger();
            for (int i = 0; i < findedPlaces.size(); i++) {
                DataMarker mutateDataMarker = new DataMarker(identifierGenerator.incrementAndGet(),
                        findedPlaces.get(i).getName(),
                        String.valueOf(findedPlaces.get(i).getLatitude()),
                        String.valueOf(findedPlaces.get(i).getLongitude()),
                        findedPlaces.get(i).getVicinity(),
                        "This is a Google object", System.currentTimeMillis(),
                        false, LocationsDetector.defaultNextTime,
                        findedPlaces.get(i).getPlaceId());
                mutatePlaceDMarkerObjects.add(mutateDataMarker);
                // Keeps the Place behind each DataMarker so the details panel can load its photo.
                placeMarkersConnector.put(mutateDataMarker, findedPlaces.get(i));
            }
            // Set before drawing so that init draws the results without connecting polylines.
            searchActivityResponseState = true;
            map.clear();
            globalMarkerList.clear();
            arrayPoints.clear();
            globalMarkerList.addAll(0, mutatePlaceDMarkerObjects);
            personalyDrawer(centerMarker);
            markersDrawer(globalMarkerList, markerState);

        }
        // Shows addresses from a geocoder search as markers without a place.
        if (map != null && intent != null && intent.getAction().equals(FIND_ADDRESSES)) {
            ArrayList<DataMarker> convertAdrsMarkers = new ArrayList<>();
            ArrayList<Address> findedAddresses = intent.getParcelableArrayListExtra(ADDRESSES_LIST);
            for (int i = 0; i < findedAddresses.size(); i++) {
                Address address = findedAddresses.get(i);
                StringBuilder adrLine = new StringBuilder();
                // Joins all address lines with no separator. When an address has no lines,
                // getMaxAddressLineIndex returns -1 and the loop does not run.
                for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                    adrLine.append(address.getAddressLine(j));
                }
                String adrLineSTR = adrLine.toString();
                // The id is the hash of the joined address text, so two identical addresses get
                // the same id. The date slot holds the current time formatted, and the next-time
                // slot holds the current time too.
                DataMarker tempMarker = new DataMarker(adrLineSTR.hashCode(),
                        DateConverterUtility.dateFormat(System.currentTimeMillis()),
                        String.valueOf(address.getLatitude()),
                        String.valueOf(address.getLongitude()), adrLineSTR,
                        defaultUserDescription, System.currentTimeMillis(),
                        false, System.currentTimeMillis(), LocationsDetector.defaultPlaceId);
                convertAdrsMarkers.add(tempMarker);
            }
            map.clear();
            arrayPoints.clear();
            globalMarkerList.clear();
            globalMarkerList.addAll(0, convertAdrsMarkers);
            markersDrawer(globalMarkerList, markerState);
        }
        // Handles broadcasts while the activity exists; each branch acts only once a map exists.
        bcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A day picked in the calendar replaces the shown markers, filtered to the default
                // place id in the same way as the day view above.
                if (map != null && intent != null && intent.getAction().equals(SHOW_CALENDAR_MARKERS)) {
                    ArrayList<DataMarker> gettedFromCalendar = intent.getParcelableArrayListExtra(CALENDAR_MARKERS);
                    for (int i = 0; i < gettedFromCalendar.size(); i++) {
                        if (!gettedFromCalendar.get(i).getPlaceId().equals(LocationsDetector.defaultPlaceId)) {
                            gettedFromCalendar.remove(i);
                            i--;
                        }
                    }
                    map.clear();
                    arrayPoints.clear();
                    globalMarkerList.clear();
                    globalMarkerList.addAll(0, gettedFromCalendar);
                    // globalMarkerList is never null here, so only the size decides between
                    // drawing and the "no routes" toast.
                    if (globalMarkerList != null && globalMarkerList.size() > 0) {
                        markersDrawer(globalMarkerList, markerState);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "There are no marshrutes in this day",
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Live update from the location detector, ignored while search results are shown.
                // It applies only when nothing is shown yet, or when
                // DateConverterUtility.dateComparer accepts the first shown marker's time against
                // now.
                if (map != null && intent != null && intent.getAction().equals(SHOW_MARKERS)) {
                    if (!searchActivityResponseState) {
                        ArrayList<DataMarker> gettedFromDetector = intent.getParcelableArrayListExtra(MARKERS);
                        if (globalMarkerList.size() == 0 || DateConverterUtility.dateComparer(globalMarkerList.get(0).getTime(), System.currentTimeMillis())) {
                            // Only the first element of the broadcast list is compared by id. If
                            // it matches a shown marker, that entry is replaced in place;
                            // otherwise the whole broadcast list is inserted at the front.
                            for (int i = 0; i < globalMarkerList.size(); i++) {
                                if (globalMarkerList.get(i).getId().equals(gettedFromDetector.get(0).getId())) {
                                    globalMarkerList.set(i, gettedFromDetector.get(0));
                                    replacementState = true;
                                }
                            }
                            if (replacementState) {
                                map.clear();
                                replacementState = false;
                            } else {
                                globalMarkerList.addAll(0, gettedFromDetector);
                            }
                            // Clears and redraws so the replaced or added markers, the polyline
                            // and the camera fit reflect the updated list.
                            if (!searchActivityResponseState) {
                                map.clear();
                                arrayPoints.clear();
                                markersDrawer(globalMarkerList, markerState);
                            }
                        }
                    }
                }
            }
        };
        // The receiver is registered on the application context for three actions, and onDestroy
        // unregisters it from that same context.
        IntentFilter intFiltAddress = new IntentFilter(FIND_ADDRESSES);
        getApplicationContext().registerReceiver(bcReceiver, intFiltAddress);
        IntentFilter intFiltCalendar = new IntentFilter(SHOW_CALENDAR_MARKERS);
        getApplicationContext().registerReceiver(bcReceiver, intFiltCalendar);
        IntentFilter intFilt = new IntentFilter(SHOW_MARKERS);
        getApplicationContext().registerReceiver(bcReceiver, intFilt);

    }

    /**
     * Draws the markers in list order through init, which also extends the route. Only a marker
     * whose time equals the given time gets the highlight circle; with null nothing is circled.
     * For times [10, 20, 30] and time 20, only the second marker is circled.
     */
    private void markersDrawer(ArrayList<DataMarker> neededMarkers, Long time) {
        for (int i = 0; i < neededMarkers.size(); i++) {
            DataMarker fristMark = neededMarkers.get(i);
            if (time != null && fristMark.getTime().equals(time)) {
                init(fristMark, true);
            } else {
                init(fristMark, false);
            }

        }
    }

    /**
     * Adds one marker (red icon if it is a favourite, blue otherwise), records it in
     * markersConnector and appends its position to arrayPoints. Unless search results are shown,
     * it adds a new polyline through every point collected so far, and each call refits the
     * camera. Drawing n markers therefore adds n polylines, the k-th running through the first k
     * points.
     */
    private void init(DataMarker firstMark, boolean choise) {
        // Radius of the highlight circle; CircleOptions takes its radius in metres.
        double alternativeCircleRAdius = 30;
        Bitmap tempIconDefault = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_action_blue_circle_marker);
        BitmapDescriptor iconDefault = BitmapDescriptorFactory.fromBitmap(tempIconDefault);

        Bitmap itempIconChoosen = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_action_marker_circle_red);
        BitmapDescriptor iconFavourite = BitmapDescriptorFactory
                .fromBitmap(itempIconChoosen);
        double lat = Double.parseDouble(firstMark.getLatitude());
        double lon = Double.parseDouble(firstMark.getLongitude());
        MarkerOptions markOptions = new MarkerOptions().position(new LatLng(lat, lon));
        if (firstMark.isFavore()) {
            markOptions.icon(iconFavourite);
        } else {
            markOptions.icon(iconDefault);
        }
        // Keeps the last added marker; the mapping to its DataMarker is what click handlers read.
        marker = map.addMarker(markOptions);
        markersConnector.put(marker, firstMark);
        plHelp = new LatLng(lat, lon);
        arrayPoints.add(plHelp);
        if (!searchActivityResponseState) {
            polylineOptions = new PolylineOptions();
            polylineOptions.color(getResources().getColor(R.color.styled_blue));
            polylineOptions.width(2);
            polylineOptions.addAll(arrayPoints);
            map.addPolyline(polylineOptions);
        }

        cameraBuilder(arrayPoints);

        if (choise) {
            // The second fillColor call replaces the first, so the translucent colour is the one
            // used.
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(lat, lon))
                    .radius(alternativeCircleRAdius)
                    .fillColor(getResources().getColor(R.color.styled_blue))
                    .fillColor(getResources().getColor(R.color.calendar_trasparent_styled_blue))
                    .strokeColor(getResources().getColor(R.color.styled_blue))
                    .strokeWidth(2);
            mCircle = map.addCircle(circleOptions);
        }
    }

    /**
     * Last highlight circle added; the map.clear calls before redraws remove it from the map.
     */
    private Circle mCircle;

    /**
     * Flies the camera to a single point at zoom 3, using the current myBearing; used when there
     * is no route to fit.
     */
    public void cameraInitializer(double latitude, double longitude) {
        CameraPosition camPos = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(3).bearing(myBearing).tilt(70) // Tilt
                // the
                // camera
                // 70
                // degrees
                .build();
        CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
        map.animateCamera(camUpd3);
    }

    /**
     * Fits the camera to all points in the list and records the resulting zoom.
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
     * callers must pass at least one point.
     */
    public void cameraBuilder(ArrayList<LatLng> llArrayPoints) {
        builder = new LatLngBounds.Builder();
        for (LatLng llg : llArrayPoints) {
            builder.include(llg);
        }
        LatLngBounds bounds = builder.build();
        int padding = 0; // offset from edges of the map in pixels
        // The size-taking overload fits the bounds into a fixed 650 by 650 pixel area, so it can
        // be used before the map view has been laid out.
        globalMarchruteCamera = CameraUpdateFactory.newLatLngBounds(bounds, 650, 650, padding);
        map.moveCamera(globalMarchruteCamera);
        map.animateCamera(globalMarchruteCamera);
        // The last moveCamera makes the fitted position take effect at once, so getCameraPosition
        // below reads the fitted zoom and not a position still animating.
        map.moveCamera(globalMarchruteCamera);
        globalMarchruteCameraPosition = map.getCameraPosition();
        globalZoom = globalMarchruteCameraPosition.zoom;
    }


    /**
     * Gets the map from the fragment and, when it exists, sets its type, controls and listeners.
     * Without a map it stops the location service, cancels its alarm and reports the Google Play
     * services problem. Either way the result is broadcast as the map status.
     */
    public void mapInitializer(int mapType) {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapes);
        map = mapFragment.getMap();
        if (map != null) {
            mapStatus = true;
            map.setMapType(mapType);
            map.getUiSettings().setCompassEnabled(true);
            map.setIndoorEnabled(true);
            map.setOnInfoWindowClickListener(MapActivity.this);
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
            map.setOnCameraChangeListener(this);
            // A marker click selects it, shows the radial menu and the popup, then animates to the
            // marker at the route zoom with the bearing turned by 90 degrees.
            map.setOnMarkerClickListener(new OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    float bearingCoefitient = 90;
                    if (searchActivityResponseState) {
                        bearingCoefitient = 0;
                    }
                    selectMarker = clickedMarker;
                    pieMenu.show(getCurrentFocus(), 0, 0);
                    popUpMenuInitializer(selectMarker);

                    selectMarkerPosition = clickedMarker.getPosition();
                    myBearing = myBearing + bearingCoefitient;
                    CameraPosition camPos = new CameraPosition.Builder().target(clickedMarker.getPosition()).zoom(globalZoom)
                            .bearing(myBearing).tilt(70) // Tilt
                            // the
                            // camera
                            // 70
                            // degrees
                            .build();
                    CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
                    map.animateCamera(camUpd3);
                    // Returning true consumes the click, so the map's default behaviour (centring
                    // and opening the info window) does not run.
                    return true;
                }
            });
        } else {
            mapStatus = false;
            stopService(new Intent(this, UpdateLocationService.class));
            serviceIntentStop = new Intent(this, UpdateLocationService.class);
            // AlarmManager.cancel removes only an alarm whose PendingIntent matches this service
            // intent and request code 250591.
            pIntentStop = PendingIntent.getService(getApplicationContext(), 250591,
                    serviceIntentStop, PendingIntent.FLAG_ONE_SHOT);
            alarmStop = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmStop.cancel(pIntentStop);
            int isEnabled = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(this);
            // 0 is ConnectionResult.SUCCESS, so this branch runs only when Play services report a
            // problem.
            if (isEnabled != 0) {

                final String messsage = "Somehting wrong with your google play services library";
                Message alertMes = Message.obtain();
                alertMes.obj = messsage;
                Dialog errorDialog = GooglePlayServicesUtil
                        .getErrorDialog(isEnabled, this, 0);
                if (errorDialog != null) {
                    Log.e("DEBUG_TAG================>>>>>>>>>>>>>>>>>",
                            "couldn't get GooglePlayServicesUtil.getErrorDialog");
                    // The Message carries the text as the dialog's cancel message.
                    errorDialog.setCancelMessage(alertMes);
                    errorDialog.setTitle("Problem");
                    errorDialog.show();
                    errorDialog.setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                } else {
                    Log.e("DEBUG_TAG================>>>>>>>>>>>>>>>>>",
                            "couldn't get GooglePlayServicesUtil.getErrorDialog");
                    // With no error dialog available the activity cannot show a map, so it toasts
                    // and finishes.
                    Toast.makeText(getApplicationContext(),
                            "incompatible version of Google Play Services",
                            Toast.LENGTH_LONG).show();
                    finish();
                }

            }

        }
        // Sent in both branches so that listeners learn whether the map is usable.
        Intent intentMapStatus = new Intent();
        intentMapStatus.setAction("com.ixsano.locationdetector.map_activity.map_status");
        intentMapStatus.putExtra("com.ixsano.locationdetector.map_activity.map_status_value", mapStatus);
        ContextInitializer.getContext().sendBroadcast(intentMapStatus);
    }

    /**
     * The menu is saved before viewStatusDefineNageative runs, because it reads it through
     * getMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.globalMenu = menu;
        getMenuInflater().inflate(R.menu.map_menu, menu);
        viewStatusDefineNageative();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.statistic:
                Intent intentDays = new Intent(this, DaysListActivity.class);
                startActivity(intentDays);
                break;
            case R.id.map_screen_shoot:
                stUtility = new SnapshotTakerUtility();
                // false means the snapshot is saved to the storage chosen in settings and not kept
                // for sharing.
                CaptureMapScreen(map, stUtility, false);
                break;
            case R.id.seach_activity:
                Intent showSearchActivity = new Intent(getApplicationContext(), SearchLocationsActivity.class);
                startActivity(showSearchActivity);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user edit the tapped marker's description. Saving writes it to the database and to
     * the matching globalMarkerList entry, redraws and reopens the info window to show the new
     * text.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        final EditText input = new EditText(this);
        // A marker missing from markersConnector would make editMarker null and fail on the next
        // lines.
        final DataMarker editMarker = markersConnector.get(marker);
        input.setTextColor(Color.WHITE);
        input.setText(editMarker.getUserDescription());
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("Enter your description")
                .setView(input)
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Editable value = input.getText();
                                String userDescription = value.toString();
                                editMarker.setUserDescription(userDescription);
                                markersConnector.put(marker, editMarker);
                                ndHelper = new NavigatorDataBaseManager(getApplicationContext());
                                ndHelper.markerUpdate(editMarker);
                                for (int i = 0; i < globalMarkerList.size(); i++) {
                                    DataMarker edtMark = globalMarkerList.get(i);
                                    // Ids are matched because the list entry may be a different
                                    // object than the one held in markersConnector.
                                    if (edtMark.getId().equals(editMarker.getId())) {
                                        edtMark.setUserDescription(userDescription);
                                        map.clear();
                                        arrayPoints.clear();
                                        markersDrawer(globalMarkerList, markerState);
                                        // Hiding and showing again makes the map request
                                        // getInfoContents once more, which rebuilds the window
                                        // with the new description.
                                        marker.hideInfoWindow();
                                        marker.showInfoWindow();
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public void onMapLongClick(LatLng point) {
    }

    /**
     * Fills the map's info window from the DataMarker linked to the marker.
     */
    public class MarkerInfoAdapter implements InfoWindowAdapter {
        /**
         * Context comes from ContextInitializer rather than the activity, so the inflater uses
         * that context.
         */
        private Context context = ContextInitializer.getContext();

        private LayoutInflater lInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        private DataMarker newInfoMarker;

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, and the map then asks getInfoContents
            // for the inner view.
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoContents(Marker marker) {
            // Inflated without a parent, because the map renders the returned view itself.
            View view = lInflater.inflate(R.layout.marker_info_window, null);
            DataMarker conMarker = markersConnector.get(marker);
            TextView actualTime = (TextView) view.findViewById(R.id.actual_marker_date);
            // The leading spaces pad the date and address text inside the view.
            actualTime.setText("                               " + conMarker.getDate());
            TextView actualAddress = (TextView) view.findViewById(R.id.actual_marker_address);
            actualAddress.setText("                    " + conMarker.getDescription());
            TextView userDescription = (TextView) view.findViewById(R.id.user_description);
            if (conMarker.getUserDescription().equals(defaultUserDescription)) {
                userDescription.setText(R.string.add_marker);
            } else {
                userDescription.setText(conMarker.getUserDescription());
            }

            return view;
        }
    }

    /**
     * Adds one image item per drawable. Each click handler captures its own index so that it sets
     * the matching MAP_TYPE entry.
     */
    private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
        final int itemCount = itemDrawables.length;
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(this);
            item.setImageResource(itemDrawables[i]);
            final int position = i;
            menu.addItem(item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    map.setMapType(MAP_TYPE[position]);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Applies settings that may have changed while the activity was stopped: storage target and
     * map type, the latter only when it differs from the current one. Skipped when there is no
     * map.
     */
    @Override
    protected void onStart() {
        if (map != null) {
            map.getUiSettings().setMapToolbarEnabled(false);
            SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int prefMApTypeValue = Integer.valueOf(
                    settingsPreferences.getString(
                            getResources().getString(R.string.map_type_key),
                            "1"));
            int prefStorageTypeValue = Integer.valueOf(
                    settingsPreferences.getString(
                            getResources().getString(R.string.storage_directory_key),
                            "2"));

            // prefStorageGlobalTypeValue was set in onCreate, so equals here compares it with the
            // boxed new value.
            if (!prefStorageGlobalTypeValue.equals(prefStorageTypeValue)) {
                prefStorageGlobalTypeValue = prefStorageTypeValue;
            }
            if (prefMApTypeValue != map.getMapType()) {
                map.setMapType(prefMApTypeValue);
            }
        }
        super.onStart();
    }

    /**
     * Loads a place photo from a photo reference off the UI thread. The caller here waits on it
     * with get(), so the UI thread still blocks until it finishes.
     */
    public class PhotoLoader extends AsyncTask<String, String, Bitmap> {

        private PlacePhotoDefiner pldDefiner;


        @Override
        protected Bitmap doInBackground(String... params) {
            String photoReference = params[0];
            pldDefiner = new PlacePhotoDefiner(photoReference);
            Bitmap photo = pldDefiner.photoLoader();
            return photo;
        }
    }

    /**
     * Requests a map snapshot; the map calls the callback later with the bitmap. With shareValue
     * false the image is saved to the storage chosen in settings. With true it is saved under
     * sharingPhotoTitle and the resulting File is kept in file for the share buttons.
     */
    public void CaptureMapScreen(GoogleMap mapSnap, SnapshotTakerUtility stUtility, boolean shareValue) {
        final SnapshotReadyCallback callback = new SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                if (!shareValue) {
                    String imageTitile;
                    if (globalMarkerList != null && globalMarkerList.size() > 0) {
                        // The internal-storage file is named after the time of the last shown
                        // marker, or after now when nothing is shown.
                        imageTitile = DateConverterUtility.snapShotNameDate(globalMarkerList.get(globalMarkerList.size() - 1).getTime());
                    } else {
                        imageTitile = DateConverterUtility.snapShotNameDate(System.currentTimeMillis());
                    }
                    if (prefStorageGlobalTypeValue == 1) {
                        // External saves are named after the current time in milliseconds rather
                        // than the route date.
                        stUtility.saveImageToExternalStorage(snapshot, String.valueOf(System.currentTimeMillis()));
                        Toast.makeText(getApplicationContext(), "Image saved on your SD card",
                                Toast.LENGTH_LONG).show();
                    } else if (prefStorageGlobalTypeValue == null) {
                        Toast.makeText(getApplicationContext(), "STORAGE IS NULL",
                                Toast.LENGTH_LONG).show();
                    } else {
                        stUtility.saveToInternalSorage(snapshot, imageTitile);
                        Toast.makeText(getApplicationContext(), "Image saved into the appliaction folder",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    file = stUtility.saveToInternalSorage(snapshot, sharingPhotoTitle);
                }
            }
        };
        mapSnap.snapshot(callback);
    }

    /**
     * Builds the radial menu: the close item in the centre, and navigation and location categories
     * with their child actions. Attaching the menu to a window starts a sharing snapshot, so file
     * is ready when the details panel shares; detaching it dismisses the popup.
     */
    public RadialMenuWidget radialMenuInitializer() {
        pieMenu = new RadialMenuWidget(this);
        pieMenu.setFocusable(false);
        pieMenu.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    popUpWindow.dismiss();
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Log.e("ArrayIndexOutOfBoundsException", ae.getMessage());
                }
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // The menu attaches on every marker click, so a fresh sharing snapshot is taken
                // each time.
                stUtility = new SnapshotTakerUtility();
                CaptureMapScreen(map, stUtility, true);
            }
        });
        menuCloseItem = new RadialMenuItem(getString(R.string.close), null);
        menuCloseItem.setDisplayIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menuCloseItem.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
                if (popUpWindow != null) {
                    popUpWindow.dismiss();
                }
                pieMenu.dismiss();
            }
        });

        locationSetFavore = new RadialMenuItem(
                getString(R.string.radial_location_save_favore),
                getString(R.string.radial_location_save_favore));
        locationSetFavore.setDisplayIcon(R.drawable.ic_rad_location_favore_m_white);
        locationSetFavore.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
                // Marks the selected marker as a favourite in the database and in every
                // globalMarkerList entry with the same id. It then swaps the icon on the existing
                // marker, so no redraw is needed.
                DataMarker conMarker = markersConnector.get(selectMarker);
                conMarker.setFavore(true);
                ndHelper = new NavigatorDataBaseManager(getApplicationContext());
                ndHelper.markerUpdate(conMarker);
                markersConnector.put(selectMarker, conMarker);
                for (int i = 0; i < globalMarkerList.size(); i++) {
                    if (globalMarkerList.get(i).getId().equals(conMarker.getId())) {
                        globalMarkerList.get(i).setFavore(true);
                    }
                }
                Bitmap itempIconChoosen = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_action_marker_circle_red);
                BitmapDescriptor iconFavourite = BitmapDescriptorFactory
                        .fromBitmap(itempIconChoosen);
                selectMarker.setIcon(iconFavourite);
            }
        });

        locationSetUserDescription = new RadialMenuItem(
                userDescription, userDescription);
        locationSetUserDescription.setDisplayIcon(R.drawable.ic_rad_location_description_m_white);
        locationSetUserDescription.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
                final EditText input = new EditText(MapActivity.this);
                // Same editing flow as onInfoWindowClick, but started from the radial menu for
                // selectMarker.
                final DataMarker editMarker = markersConnector.get(selectMarker);
                input.setTextColor(Color.WHITE);
                input.setText(editMarker.getUserDescription());
                new AlertDialog.Builder(MapActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle("Enter your description")
                        .setView(input)
                        .setPositiveButton("Save",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        Editable value = input.getText();
                                        String userDescription = value.toString();
                                        editMarker.setUserDescription(userDescription);
                                        markersConnector.put(selectMarker, editMarker);
                                        ndHelper = new NavigatorDataBaseManager(getApplicationContext());
                                        ndHelper.markerUpdate(editMarker);
                                        for (int i = 0; i < globalMarkerList.size(); i++) {
                                            if (globalMarkerList.get(i).getId().equals(editMarker.getId())) {
                                                globalMarkerList.get(i).setUserDescription(userDescription);
                                            }
                                        }
                                        map.clear();
                                        arrayPoints.clear();
                                        // After the redraw the popup is closed and rebuilt so it
                                        // shows the new description.
                                        markersDrawer(globalMarkerList, markerState);
                                        popUpWindow.dismiss();
                                        popUpMenuInitializer(selectMarker);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        locationGetVotes = new RadialMenuItem(getVotes, getVotes);
        locationGetVotes.setDisplayIcon(R.drawable.ic_rad_location_getvote_m_white);
        locationGetVotes.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
                ubUtility = new UriBuilderUtility();
                // The URI is built from the selected marker's DataMarker and opened with
                // ACTION_VIEW in whichever app handles it.
                Uri ressultUri = ubUtility.uriPointBuilder(getDataMarker());
                uriSearcher(ressultUri);
            }
        });

        locationStreetView = new RadialMenuItem(viewStreet,
                viewStreet);
        locationStreetView.setDisplayIcon(R.drawable.ic_rad_location_stview_m_white);
        locationStreetView.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
                // selectMarkerPosition is set only by a marker click, so street view needs one
                // beforehand.
                if (selectMarkerPosition != null) {
                    Intent showPanorama = new Intent(getApplicationContext(), StreetPanorama.class);
                    showPanorama.putExtra(SHOW_MARKER_PANORAMA, selectMarkerPosition);
                    startActivity(showPanorama);
                } else {
                    Toast.makeText(getApplicationContext(), "You must choose some marker on the map to see the street view",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        navigationBuildPath = new RadialMenuItem(getString(R.string.radial_navigation_build_path),
                getString(R.string.radial_navigation_build_path));
        navigationBuildPath.setDisplayIcon(R.drawable.ic_rad_navigator_buildpath_m_white);
        navigationBuildPath.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {

            }
        });

        navigationRemove = new RadialMenuItem(getString(R.string.radial_navigation_decline_in_locator),
                getString(R.string.radial_navigation_decline_in_locator));
        navigationRemove.setDisplayIcon(R.drawable.ic_rad_navigator_delete_m_white);
        navigationRemove.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
            }
        });

        navigationChoosePunkt = new RadialMenuItem(chooseAsPunkt,
                chooseAsPunkt);
        navigationChoosePunkt.setDisplayIcon(R.drawable.ic_rad__navigator_aspunkt_m_white);
        navigationChoosePunkt.setOnMenuItemPressed(new RadialMenuItemClickListener() {
            @Override
            public void execute() {
            }
        });

        menuLocationItem = new RadialMenuItem(
                getString(R.string.radial_location_category),
                getString(R.string.radial_location_category));

        // The four location actions become children of the location category.
        childrenLocation.add(locationSetFavore);
        childrenLocation.add(locationSetUserDescription);
        childrenLocation.add(locationGetVotes);
        childrenLocation.add(locationStreetView);
        menuLocationItem.setMenuChildren(childrenLocation);

        menuNavigationItem = new RadialMenuItem(
                getString(R.string.radial_navigation_category),
                getString(R.string.radial_navigation_category));
        // The three navigation actions become children of the navigation category.
        childrenNavigation.add(navigationBuildPath);
        childrenNavigation.add(navigationChoosePunkt);
        childrenNavigation.add(navigationRemove);
        menuNavigationItem.setMenuChildren(childrenNavigation);

        // Zero makes the menu open and close without animation.
        pieMenu.setAnimationSpeed(0L);

        pieMenu.setSourceLocation(200, 200);
        pieMenu.setIconSize(30, 30);
        pieMenu.setTextSize(13);
        pieMenu.setOutlineColor(Color.WHITE, 225);
        pieMenu.setInnerRingColor(0xCC0099CC, 225);
        pieMenu.setOuterRingColor(0xCC0099CC, 225);
        pieMenu.setCenterCircle(menuCloseItem);
        // The categories are added in this order: navigation first, then location.
        pieMenu.addMenuEntry(new ArrayList<RadialMenuItem>() {
            {
                add(menuNavigationItem);
                add(menuLocationItem);
            }
        });

        return pieMenu;

    }

    /**
     * Opens the URI in whichever activity handles ACTION_VIEW for it.
     */
    public void uriSearcher(Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    /**
     * Returns null when no marker has been clicked or the clicked one is not in markersConnector.
     */
    public DataMarker getDataMarker() {
        DataMarker requestDataMarker = markersConnector.get(selectMarker);
        return requestDataMarker;
    }

    private Menu getMenu() {
        return globalMenu;
    }

    public GoogleMap getMapValue() {
        return this.map;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When no map exists, hides the search, statistics and screenshot menu items and the arc menu,
     * leaving nothing that needs the map. It must run after globalMenu is set and the menu
     * inflated.
     */
    public void viewStatusDefineNageative() {
        if (this.map == null) {
            Menu menu = getMenu();
            SearchView searchView = (SearchView) menu.findItem(R.id.seach_activity).getActionView();
            searchView.setVisibility(View.GONE);
            MenuItem statistic = menu.findItem(R.id.statistic);
            statistic.setVisible(false);
            MenuItem map_screen_shoot = menu.findItem(R.id.map_screen_shoot);
            map_screen_shoot.setVisible(false);
            View v = findViewById(R.id.arc_menu_2);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the navigation drawer again, passes mapStatus to it as an argument and swaps the
     * fragment in under the tag "errorNavigationFragment".
     */
    private void updateFragmentAccessState() {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout_map));
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.ixsano.locationdetector.map_activity.map_status", this.mapStatus);
        mNavigationDrawerFragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.navigation_drawer, mNavigationDrawerFragment, "errorNavigationFragment").commit();
    }

    /**
     * The receiver was registered on the application context, and the first call removes it there.
     * The second call goes through the activity context; when Android reports it as not registered
     * with IllegalArgumentException, that is caught and the field cleared.
     */
    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(bcReceiver);
        try {
            if (bcReceiver != null) {
                unregisterReceiver(bcReceiver);
            }
        } catch (IllegalArgumentException ie) {
            bcReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches place details for a marker's place id through PlaceDetailsDefiner off the UI thread;
     * popUpMenuInitializer waits for it with get().
     */
    public class DetailsLoader extends AsyncTask<DataMarker, String, PlaceDetails> {

        private PlaceDetailsDefiner pdfDefiner;


        @Override
        protected PlaceDetails doInBackground(DataMarker... params) {
            DataMarker conMarker = params[0];
            pdfDefiner = new PlaceDetailsDefiner();
            PlaceDetails plDetails = pdfDefiner.defineDetails(conMarker.getPlaceId());
            return plDetails;
        }
    }

    /**
     * Builds and shows the popup for a marker: date or time range, address or raw coordinates, and
     * user description. For markers with a real place id it first loads place details, blocking
     * until they arrive, and when they exist it adds a button opening the sliding details panel.
     * Any exception while building is printed, and the previous popUpWindow value is returned.
     */
    public PopupWindow popUpMenuInitializer(Marker marker) {
        final DataMarker conMarker = markersConnector.get(marker);
        DetailsLoader dLoader = new DetailsLoader();
        PlaceDetails plDetails = null;
        // Keeps the sliding panel disabled while the new popup loads; it is enabled again only
        // when place details are found.
        if (vSlidingMenu != null && vSlidingMenu.isEnabled()) {
            vSlidingMenu.setEnabled(false);
        }
        // Only places from a search have a place id other than the default, and only those have
        // details to fetch.
        if (!conMarker.getPlaceId().equals(LocationsDetector.defaultPlaceId)) {
            try {
                plDetails = dLoader.execute(conMarker).get();
                currentPlaceDetails = plDetails;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            layoutPopUp = inflater.inflate(R.layout.popup_window, (ViewGroup) findViewById(R.id.popup_element));

            TextView actualTime = (TextView) layoutPopUp.findViewById(R.id.actual_marker_date);
            // The default next time marks a single moment; otherwise a range is shown, as the date
            // followed by " - " and the formatted next time.
            if (conMarker.getNextTime().equals(LocationsDetector.defaultNextTime)) {
                actualTime.setText(conMarker.getDate());
            } else {
                actualTime.setText(conMarker.getDate() + " - "
                        + DateConverterUtility.markerIntervalDate(conMarker.getNextTime()));
            }
            TextView actualAddress = (TextView) layoutPopUp.findViewById(R.id.actual_marker_address);
            // When geocoding failed the description holds the geocoder's failure message, so the
            // raw coordinates are shown instead.
            if (!conMarker.getDescription().equals(GeocoderDataExecuter.problemGeocoderMessge)) {
                actualAddress.setText(conMarker.getDescription());
            } else {
                actualAddress.setText("Latitude is " + conMarker.getLatitude() + ", longitude is " + conMarker.getLongitude());
            }
            TextView actualUsDescription = (TextView) layoutPopUp.findViewById(R.id.user_description);
            if (!conMarker.getUserDescription().equals(defaultUserDescription)) {
                actualUsDescription.setText(conMarker.getUserDescription());
            }
            // "This is a Google object" is the description given to search results in onCreate.
            if (conMarker.getUserDescription().equals("This is a Google object")) {
                actualUsDescription.setVisibility(View.VISIBLE);
            }
            if (!conMarker.getPlaceId().equals(LocationsDetector.defaultPlaceId) && plDetails != null) {
                // The details button takes the place of the description view for places with
                // details.
                actualUsDescription.setVisibility(View.GONE);
                if (vSlidingMenu != null && !vSlidingMenu.isEnabled()) {
                    vSlidingMenu.setEnabled(true);
                }
                ImageView closePopUpView = (ImageView) layoutPopUp.findViewById(R.id.details_popup_view);
                closePopUpView.setVisibility(View.VISIBLE);
                closePopUpView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pieMenu.dismiss();
                        popUpWindow.dismiss();
                        // Saves the marker so the roll-up button can rebuild this popup after the
                        // panel closes.
                        dataKeeper.setMarker(selectMarker);
                        donSlidingInitializer(currentPlaceDetails, conMarker);
                        vSlidingMenu.expand();
                    }
                });

            }

            // 500 pixels wide and not focusable, shown horizontally centred and shifted 300 pixels
            // up from the centre.
            popUpWindow = new PopupWindow(layoutPopUp, 500,
                    LayoutParams.WRAP_CONTENT, false);
            popUpWindow.showAtLocation(layoutPopUp, Gravity.CENTER_HORIZONTAL, 0, -300);
            popUpWindow.setBackgroundDrawable(new BitmapDrawable());
            popUpWindow.setOutsideTouchable(true);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return popUpWindow;
    }

    /**
     * Draws a single red marker and links it in markersConnector. It touches neither arrayPoints
     * nor the polyline nor the camera, so it stays outside the route.
     */
    public void personalyDrawer(DataMarker firstMark) {
        Bitmap itempIconChoosen = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_action_marker_circle_red);
        BitmapDescriptor iconFavourite = BitmapDescriptorFactory
                .fromBitmap(itempIconChoosen);
        double lat = Double.parseDouble(firstMark.getLatitude());
        double lon = Double.parseDouble(firstMark.getLongitude());
        MarkerOptions markOptions = new MarkerOptions().position(new LatLng(lat, lon));
        markOptions.icon(iconFavourite);
        marker = map.addMarker(markOptions);
        markersConnector.put(marker, firstMark);
    }

    /**
     * Builds the sliding panel for a searched place: photo, title, address, phones, rating and
     * website, plus save, share, website, call and roll-up buttons. dataMarker must be a key of
     * placeMarkersConnector, which holds only search results, because its Place supplies the photo
     * reference.
     */
    public void donSlidingInitializer(final PlaceDetails placeDetails, final DataMarker dataMarker) {
        final SocialNetworksSharingUtility snShareUtil = new SocialNetworksSharingUtility(ContextInitializer.getContext(), this);
        String photoReference = placeMarkersConnector.get(dataMarker).getIcon();
        Bitmap placePhoto = null;
        currentNumber = placeDetails.getPhoneNumber();
        currentInterNumber = placeDetails.getInterPhone();
        try {
            vSlidingMenu = new DobSlidingMenu(this);
            vSlidingMenu.setSlidingType(SlidingItem.SlidingType.SIZE);
            vSlidingMenu.setSlidingView(R.layout.details_slider_layout);
            vSlidingMenu.setUseHandle(false);
            final View slidingView = vSlidingMenu.getSlidingView();
            // "NO_PHOTO_VALUE" marks a place without a photo. Otherwise the photo is loaded while
            // the UI thread waits and placed in the panel.
            if (!photoReference.equals("NO_PHOTO_VALUE")) {
                PhotoLoader phLoader = new PhotoLoader();
                try {
                    placePhoto = phLoader.execute(photoReference).get();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                }
                ImageView placePhotoHolder = (ImageView) slidingView.findViewById(R.id.dtails_photo_holder);
                placePhotoHolder.setImageBitmap(placePhoto);
            }
            slidingView.findViewById(R.id.dob_slider_save_location).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving stores the place as a new favourite entry through addItem, not as an
                    // update of an existing one.
                    ndHelper = new NavigatorDataBaseManager(getApplicationContext());
                    dataMarker.setFavore(true);
                    ndHelper.addItem(dataMarker);
                    Toast.makeText(getApplicationContext(), "Location saved successful",
                            Toast.LENGTH_LONG).show();
                }
            });
            slidingView.findViewById(R.id.dob_slider_share_location).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share target receives the marker, its details and the snapshot file
                    // taken when the radial menu attached; file is null if that snapshot has not
                    // finished yet.
                    Dialog sharerPicker = new Dialog(MapActivity.this);
                    sharerPicker.setTitle("Pick social network you want to share");
                    sharerPicker.setContentView(R.layout.sharing_location_dialog);

                    ImageView shareFacebook = (ImageView) sharerPicker.findViewById(R.id.dob_slider_sahre_facebook_view);
                    shareFacebook.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            snShareUtil.facebookShareHelper(dataMarker, placeDetails, file);

                        }
                    });

                    ImageView shareTwitter = (ImageView) sharerPicker.findViewById(R.id.dob_slider_share_twitter_view);
                    shareTwitter.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            snShareUtil.twitterShareHelper(dataMarker, placeDetails, file);
                        }
                    });

                    ImageView shareToAll = (ImageView) sharerPicker.findViewById(R.id.dob_slider_share_to_all_view);
                    shareToAll.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            snShareUtil.commonShareHelper(dataMarker, placeDetails, file);
                        }
                    });

                    TextView dialogDissmiss = (TextView) sharerPicker.findViewById(R.id.dialog_slider_share_roll_up_command);
                    dialogDissmiss.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sharerPicker.dismiss();
                        }
                    });

                    sharerPicker.show();
                }
            });

            slidingView.findViewById(R.id.dob_slider_site_location).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.parse of the website string; the handling activity is chosen by the
                    // system for ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(placeDetails.getWebsite()));
                    startActivity(browserIntent);
                }
            });

            slidingView.findViewById(R.id.dob_slider_call_location).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog numberPicker = new Dialog(MapActivity.this);
                    numberPicker.setTitle("Pick number that you want to call");
                    numberPicker.setContentView(R.layout.number_picker_layout);
                    TextView dialogPhoneActual = (TextView) numberPicker.findViewById(R.id.dialog_slider_phone_actual);
                    dialogPhoneActual.setText(currentNumber);
                    dialogPhoneActual.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Intent phoneLocalIntent = new Intent(Intent.ACTION_DIAL);
                            // The trimmed number is encoded so spaces and symbols survive in the
                            // tel: URI, and ACTION_DIAL only opens the dialer with it filled in,
                            // without placing the call.
                            phoneLocalIntent.setData(Uri.parse("tel:" + Uri.encode(currentNumber.trim())));
                            phoneLocalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(phoneLocalIntent);
                        }
                    });

                    TextView dialogInterPhoneActual = (TextView) numberPicker.findViewById(R.id.dialog_slider_international_phone_actual);
                    dialogInterPhoneActual.setText(currentInterNumber);
                    dialogInterPhoneActual.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Intent phoneInterIntent = new Intent(Intent.ACTION_DIAL);
                            phoneInterIntent.setData(Uri.parse("tel:" + Uri.encode(currentInterNumber.trim())));
                            phoneInterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(phoneInterIntent);
                        }
                    });

                    TextView dialogDissmiss = (TextView) numberPicker.findViewById(R.id.dialog_slider_roll_up_command);
                    dialogDissmiss.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            numberPicker.dismiss();
                        }
                    });

                    numberPicker.show();


                }
            });

            slidingView.findViewById(R.id.dob_slider_roll_up_command).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel, then 1000 ms later shows the radial menu again and
                    // rebuilds the popup for the marker saved in dataKeeper.
                    vSlidingMenu.finish();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pieMenu.show(getCurrentFocus(), 0, 0);
                            popUpMenuInitializer(dataKeeper.getMarker());
                        }
                    }, 1000);
                }
            });
            TextView dobSliderTitle = (TextView) slidingView.findViewById(R.id.dob_slider_title_actual);
            dobSliderTitle.setText(dataMarker.getDate());
            TextView dobSliderAddress = (TextView) slidingView.findViewById(R.id.dob_slider_address_actual);
            dobSliderAddress.setText(placeDetails.getFormatAddress());
            TextView dobSliderPhone = (TextView) slidingView.findViewById(R.id.dob_slider_phone_actual);
            dobSliderPhone.setText(placeDetails.getPhoneNumber());
            TextView dobSliderInternationalPhone = (TextView) slidingView.findViewById(R.id.dob_slider_international_phone_actual);
            dobSliderInternationalPhone.setText(placeDetails.getInterPhone());
            TextView dobSliderRating = (TextView) slidingView.findViewById(R.id.dob_slider_rating_actual);
            dobSliderRating.setText(String.valueOf(placeDetails.getRating()));

            TextView dobSliderSite = (TextView) slidingView.findViewById(R.id.dob_slider_site_text_actual);
            // Website text longer than 50 characters is cut to its first 45 plus "..."; a
            // 60-character address shows 45 characters and then the dots, while one of 50 is shown
            // whole.
            if (placeDetails.getWebsite().length() <= 50) {
                dobSliderSite.setText(placeDetails.getWebsite());
            } else {
                dobSliderSite.setText(placeDetails.getWebsite().substring(0, 45) + "...");
            }

            vSlidingMenu.setOnCollapsedListener(new OnCollapsedListener() {

                @Override
                public void onCollapsed() {

                }
            });
            vSlidingMenu.setOnExpandedListener(new OnExpandedListener() {

                @Override
                public void onExpanded() {

                }
            });


        } catch (NoActionBarException e1) {
            e1.printStackTrace();
        }

    }
}
