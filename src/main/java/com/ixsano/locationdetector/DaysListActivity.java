/*
 * Lists every recorded day with its distance, newest first, and opens that day's markers
 * elsewhere. onCreate loads the days from NavigatorDataBaseManager, sorts them with
 * DaysTimeComparator and hands the list to DateAdapter. Tapping a row loads the day's markers and
 * opens MapActivity with them. Tapping a row's detail icon opens MainActivity with the same
 * markers, under the action and extra keys that MainActivity's onCreate checks for.
 */
package com.ixsano.locationdetector;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.DayDistance;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DaysListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private ListView dayList;
	private DateAdapter adapter;
	private ArrayList<DayDistance> days;
	private DecimalFormat distanceFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setIcon(R.drawable.ic_action_new_app_icon);
	    actionBar.setTitle(R.string.app_name);

		dayList = (ListView) findViewById(R.id.day_list);
		NavigatorDataBaseManager ndbManager = new NavigatorDataBaseManager(ContextInitializer.getContext());
		days = ndbManager.getAllDays();
		// Sorts once before the adapter is built, so list positions match the sorted order that
		// onItemClick and the detail click look up.
		Collections.sort(days, new DaysTimeComparator());
		adapter = new DateAdapter(days);
		dayList.setAdapter(adapter);

		dayList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Markers are fetched when the row is tapped rather than preloaded, so each click reads
		// the current database contents for that day.
		NavigatorDataBaseManager ndbManager = new NavigatorDataBaseManager(getApplicationContext());
		
		DateAdapter adapter = (DateAdapter) dayList.getAdapter();
		DayDistance day = adapter.getItem(position);
		// The day's stored date value is the key passed to getMarkersbyDay.
		Long dayTime = day.getDate();
		ArrayList<DataMarker> dayMarkersCollection = ndbManager.getMarkersbyDay(dayTime);

		Intent dayMarkers = new Intent(getApplicationContext(), MapActivity.class);

		// If MapActivity is already in the back stack, the activities above it are removed and it
		// receives this intent instead of stacking a new copy.
		dayMarkers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dayMarkers.setAction("com.example.testappl.map_activity.show_day_markers");
		// The receiving side has to read the list with the same extra key string.
		dayMarkers.putParcelableArrayListExtra("com.example.testappl.map_activity.day_markers_collection", dayMarkersCollection);
		startActivity(dayMarkers);
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean toReturn = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			toReturn = true;
			break;

		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		
		return toReturn;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds DayDistance rows to the day_item layout and adds a click handler for each row's detail
	 * icon.
	 */
	public class DateAdapter extends ArrayAdapter<DayDistance> {

		private Context context = ContextInitializer.getContext();
		private LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public DateAdapter (ArrayList<DayDistance> days) {
			super(ContextInitializer.getContext(), 0, days);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a row only when the list has no recycled view to reuse; recycled views are
			// re-filled below.
			if (convertView == null) {
				context = ContextInitializer.getContext();
				convertView = lInflater.inflate(R.layout.day_item, parent, false);
			}

			// Positions outside the current item count leave the row view unfilled.
			if ( getCount() > 0 && position < getCount() ) {
				DayDistance day = getItem(position);

				TextView date = (TextView) convertView.findViewById(R.id.day_date);
				date.setText("                        " + DateConverterUtility.dateFormat(day.getDate()));
				
				TextView distance = (TextView) convertView.findViewById(R.id.day_distance);
				distanceFormat = new DecimalFormat("#.00");
				// "#.00" always prints two decimals, so a distance of 3.456 shows as "~3.46 km".
				distance.setText("                        ~" + distanceFormat.format(day.getDistance()) + " km");
				
				ImageView details = (ImageView) convertView.findViewById(R.id.day_detail);
				// A new listener is set on every bind, so a recycled row's icon always acts on its
				// current position.
				details.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NavigatorDataBaseManager ndbManager = new NavigatorDataBaseManager(getApplicationContext());
						// Reads the item at click time using the captured position, not the one
						// bound earlier.
						DayDistance day = getItem(position);
						Long dayTime = day.getDate();
						ArrayList<DataMarker> dayMarkersCollection = ndbManager.getMarkersbyDay(dayTime);

						Intent detailsIntent = new Intent(ContextInitializer.getContext(), MainActivity.class);
						// This action is what makes MainActivity's onCreate read CURRENT_MARKERS
						// and show the list.
						detailsIntent.setAction(MainActivity.CURRENT_DAY_MARKERS);
						detailsIntent.putParcelableArrayListExtra(MainActivity.CURRENT_MARKERS, dayMarkersCollection);
						startActivity(detailsIntent);
					}
				});
			}
			return convertView;
		}

	}
	
	public class DaysTimeComparator implements Comparator<DayDistance> {

		@Override
		public int compare(DayDistance lhs, DayDistance rhs) {
			// Arguments are swapped so larger dates come first: for dates 100 and 200,
			// compare(100, 200) is positive, so 200 sorts ahead of 100.
			return rhs.getDate().compareTo(lhs.getDate());
		}
	}
}
