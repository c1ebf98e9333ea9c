/*
 * Builds the navigation drawer's content, a calendar above a four-entry menu list, and ties the
 * drawer to the support action bar. A broadcast receiver is registered in onCreateView and
 * unregistered in onDestroyView, and it keeps the map flag updated from MAP_STATUS broadcasts.
 * That flag, together with the bundle field, decides whether the calendar and the settings entry
 * work. Picking a day reads that day's markers from the database and broadcasts them with
 * SHOW_CALENDAR_MARKERS, while picking a menu entry opens PrefsActivity or a view intent for that
 * entry's string. The hosting activity must call setUp once the view exists, because the listeners
 * close the drawer and onOptionsItemSelected and onConfigurationChanged use the toggle that setUp
 * creates.
 */
package com.ixsano.locationdetector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.SMItemObject;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Built over itemsArray in onCreateView and set on mDrawerListView, so each list row shows one
	 * SMItemObject.
	 */
	private SlideMenuAdapter smAdapter;
	private ArrayList<SMItemObject> itemsArray;
	/**
	 * imgs, ttls and urls are parallel arrays: index i of each describes the same menu row. The
	 * build loop runs to ttls.length and the click handler reads urls[position], so all three must
	 * keep the same length and order.
	 */
	private int[] imgs = {R.drawable.ic_sidebar_menu_settings_m, R.drawable.ic_sidebar_menu_favore_m,
			R.drawable.ic_sidebar_menu_other_apps_m, R.drawable.ic_sidebar_menu_aboutus_m};
	private int[] ttls = {R.string.slide_menu_settings, R.string.rating, R.string.applications, R.string.about_us};
	/**
	 * Each entry is a string resource that the click handler resolves. A row whose string equals
	 * slide_menu_settings_value opens settings, and every other string is treated as a URI.
	 */
	private int[] urls = {R.string.slide_menu_settings_value, R.string.action_get_rate,
			R.string.action_get_other_apps, R.string.action_get_information};
	/**
	 * Remote communication between fragment and mapActivity
	 */
	public static final String CALENDAR_MARKERS = "com.ixsano.locationdetector.map_activity.from_calendar_locations_history";
	/**
	 * Action of the broadcast that carries a picked day's markers as a parcelable list under
	 * CALENDAR_MARKERS.
	 */
	public static final String SHOW_CALENDAR_MARKERS = "com.ixsano.locationdetector.map_activity.show_from_calendar_locations_history";
	/**
	 * MAP_STATUS is the only action the receiver is filtered on, and MAP_STATUS_VALUE is the
	 * boolean extra it copies into map.
	 */
	public static final String MAP_STATUS = "com.ixsano.locationdetector.map_activity.map_status";
	public static final String MAP_STATUS_VALUE = "com.ixsano.locationdetector.map_activity.map_status_value";
	/**
	 * A {@link MapActivity} instance.
	 */
	private MapActivity mapActivity;
	/**
	 * A {@link NavigatorDataBaseManager} used to read the stored markers.
	 */
	private NavigatorDataBaseManager ndHelper;
	/**
	 * A {@link android.widget.CalendarView} shown in the navigation drawer.
	 */
	private CalendarView drawerCalendar;
	/**
	 * A {@link android.widget.ListView} with the navigation drawer menu items.
	 */
	private ListView mDrawerListView;
	/**
	 * A BroadcastReceiver to determinate map state.
	 */
	private BroadcastReceiver bdReceiver;
	/**
	 * A boolean value to determinate map state.
	 */
	private boolean map = true;
	/**
	 * A State instance to determinate map state.
	 */
	private Bundle bundle;
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle actionBarDrawerToggle;
	/**
	 * mDrawerLayout and mFragmentContainerView are set only in setUp. Until then isDrawerOpen
	 * returns false, and any listener that calls closeDrawers would throw a NullPointerException.
	 */
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	/**
	 * Stays 0 in this class and is only written into the saved state under
	 * STATE_SELECTED_POSITION.
	 */
	private int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;
	/**
	 * Saved state key for the selected drawer position.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ================BROAD CAST RECEIVER FOR MAP ACTIVITY SETUP================
		bdReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				bundle = intent.getExtras();
				// Bundle.getBoolean returns false when the key is absent, so a MAP_STATUS
				// broadcast without the extra sets map to false.
				map = bundle.getBoolean(NavigationDrawerFragment.MAP_STATUS_VALUE);
			}

		};
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Enables options-menu callbacks for this fragment, so that home-button presses reach
		// onOptionsItemSelected and the drawer toggle can take them.
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in
		// the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ================================REGISRRATION OF BROAD
		// CAST====================
		IntentFilter intFilt = new IntentFilter(NavigationDrawerFragment.MAP_STATUS);
		// Registered once per created view and unregistered in onDestroyView. The two calls must
		// stay paired so that the receiver is registered exactly while the view exists.
		getActivity().registerReceiver(bdReceiver, intFilt);
		// ================================================================================
		mTitle = mDrawerTitle = getActivity().getTitle();
		mapActivity = new MapActivity();
		View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// =====================PUT CALENDAR IN NAVIGATION DRAWER
		// ===================,
		drawerCalendar = (CalendarView) v.findViewById(R.id.calendar);
		drawerCalendar.setBackgroundColor(getResources().getColor(R.color.white));
		// The listener is chosen once, when the view is built. If bundle is non-null and map is
		// false, a day pick only shows a toast. A later change of map does not swap the listener
		// until the view is created again.
		if ((bundle != null) && !map) {
			drawerCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

				@Override
				public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
					Toast.makeText(ContextInitializer.getContext(),
							"Calendar date picker isn`t available, until you not update Google Service Libraries", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			drawerCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
				@Override
				public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
					// getInstance starts at the current moment and set changes only the date, so
					// mills is the picked day at the current time of day, not at midnight.
					// CalendarView passes month zero-based, which is the same convention
					// Calendar.set uses, so 0 means January.
					Calendar cal = Calendar.getInstance();
					// Set the calendar to the selected day
					cal.set(year, month, dayOfMonth);
					// Get the date from our calendar
					Date date = cal.getTime();
					// Get milliseconds from date
					long mills = date.getTime();
					ndHelper = new NavigatorDataBaseManager(ContextInitializer.getContext());
					// The result of getMarkersbyDay is checked for null and for emptiness, and
					// both cases lead to the toast instead of a broadcast.
					ArrayList<DataMarker> calMarkers = ndHelper.getMarkersbyDay(mills);
					if (calMarkers != null && calMarkers.size() > 0) {
						Intent calendarIntent = new Intent();
						calendarIntent.setAction(SHOW_CALENDAR_MARKERS);
						// setPackage restricts delivery to receivers inside this application's
						// package.
						calendarIntent.setPackage(ContextInitializer.getContext().getPackageName());
						calendarIntent.putParcelableArrayListExtra(CALENDAR_MARKERS, calMarkers);
						ContextInitializer.getContext().sendBroadcast(calendarIntent);
					} else {
						Toast.makeText(getActivity(), "There are no marshrutes in this day", Toast.LENGTH_LONG).show();
					}
					// Runs whether or not markers were found. It relies on setUp having already
					// assigned mDrawerLayout.
					mDrawerLayout.closeDrawers();
				}
			});
		}
		// Creates one SMItemObject per title, paired with the icon at the same index.
		itemsArray = new ArrayList<>();
		for (int i = 0; i < ttls.length; i++) {
			SMItemObject smItem = new SMItemObject(ttls[i], imgs[i]);
			itemsArray.add(smItem);
		}

		smAdapter = new SlideMenuAdapter(itemsArray);
		mDrawerListView = (ListView) v.findViewById(R.id.list_list);

		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes urls directly, so the adapter's row order must match the array
				// order.
				String url = getResources().getString(urls[position]);
				if (url.equals(getResources().getString(R.string.slide_menu_settings_value))) {
					if (bundle != null && !map) {
						// In the unavailable state, the clicked row's view is disabled and a toast
						// is shown instead of opening settings.
						mDrawerListView.getChildAt(position).setEnabled(false);
						Toast.makeText(ContextInitializer.getContext(),
								"Settings activity isn`t available, until you not update Google Service Libraries",
								Toast.LENGTH_LONG).show();
					} else {
						Intent settingsIntent = new Intent(getActivity(), PrefsActivity.class);
						startActivity(settingsIntent);
						mDrawerLayout.closeDrawers();
					}
				} else {
					// Every non-settings row is parsed as a URI and opened with ACTION_VIEW, and
					// unlike the settings row the drawer stays open.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
		});

		mDrawerListView.setAdapter(smAdapter);

		return v;
	}

	/**
	 * Returns false until setUp has supplied the layout.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId must resolve in the activity's current view hierarchy, because isDrawerOpen
		// passes this view to the DrawerLayout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// getActionBar casts the host to ActionBarActivity, so setUp works only in that kind of
		// activity.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// On close the toggle restores mTitle and on open it shows mDrawerTitle; both were taken
		// from the activity title in onCreateView. Each callback invalidates the options menu so
		// that it is prepared again for the new drawer state.
		actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.drawable.ic_action_time,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
				getActivity().invalidateOptionsMenu(); // calls
														// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				getActivity().invalidateOptionsMenu(); // calls
														// onPrepareOptionsMenu()
			}
		};
		 // Registering the toggle as the drawer listener is what makes the open and close
		 // callbacks above run.
		 drawerLayout.setDrawerListener(actionBarDrawerToggle);
	}

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the item first and consumes the home button, which opens or closes the
		// drawer; any other item falls through to the default handling.
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the position under STATE_SELECTED_POSITION alongside the framework's own state.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Needs actionBarDrawerToggle, which is null until setUp has run.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Returns the last value received from a MAP_STATUS broadcast, or true if none has arrived
	 * yet.
	 */
	public boolean getDrawerAccessState() {
		return map;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(bdReceiver);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Inflates rows from slide_menu_item using the context from ContextInitializer rather than the
	 * fragment's activity. Each row binds an image and a title from its SMItemObject.
	 */
	public class SlideMenuAdapter extends ArrayAdapter<SMItemObject> {
		private Context context;
		private LayoutInflater lInflater;

		public SlideMenuAdapter(ArrayList<SMItemObject> items) {
			super(ContextInitializer.getContext(), 0, items);
			context = ContextInitializer.getContext();
			lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check if there's a view being recycled.
			if (convertView == null) {
				// If not, make a new list item inflating
				// slide_menu_item.xml
				context = ContextInitializer.getContext();
				// A new row is inflated only when no recycled view is offered. A recycled row
				// still gets its image and text overwritten below, so content from another
				// position does not stay.
				convertView = lInflater.inflate(R.layout.slide_menu_item, parent, false);
			}
			// Get the object at the current
			// position:'position'
			SMItemObject smItem = getItem(position);
			ImageView smImageview = (ImageView) convertView.findViewById(R.id.sml_image_view);
			smImageview.setImageResource(smItem.getItemImage());
			TextView smTextview = (TextView) convertView.findViewById(R.id.sml_text_view);
			smTextview.setText(smItem.getItemTitle());
			// Return the list item at hand
			return convertView;
		}
	}// ============SlideMenuAdapter EXTENDED CLASS END=============
}
