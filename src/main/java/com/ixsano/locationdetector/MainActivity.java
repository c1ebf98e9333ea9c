/*
 * Shows one day's markers as a list and keeps it current from broadcasts. onCreate fills
 * MarkerAdapter from the CURRENT_MARKERS extra only when started with the CURRENT_DAY_MARKERS
 * action. It then registers one receiver for MARKERS_UPDATE and SHOW_PROGRESS_BAR. Each update
 * either extends the stored end time of a marker already listed, or appends the new markers.
 * Tapping a row opens MapActivity with the whole list and the chosen marker's time. The receiver
 * is unregistered in onDestroy.
 */
package com.ixsano.locationdetector;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.GeocoderDataExecuter;
import com.ixsano.locationdetector.utilities.LocationsDetector;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Markers shown by the list, taken from the starting intent; the receiver matches incoming ids
	 * against it.
	 */
	private ArrayList<DataMarker> markersList = new ArrayList<DataMarker>();
	/**
	 * Latest batch received through a MARKERS_UPDATE broadcast.
	 */
	private ArrayList<DataMarker> markers = new ArrayList<DataMarker>();
	private ListView lv; 
	private ProgressBar progressBar;
	public static final String CURRENT_MARKERS = "com.example.testappl.current_markers";
	public static final String CURRENT_DAY_MARKERS = "com.example.testappl.show_current_markers";
	public static final String SHOW_PROGRESS_BAR = "com.example.testappl.show_progress_bar";
	public static final String MARKERS_UPDATE = "com.example.googlemaps.markers_fragment.update_location_list";
	public static final String FRESH_MARKERS = "com.example.googlemaps.markers_fragment.get_new_markers";
	private static final String CHOOSEN_MARKER = "choosen_marker_attribute";
	private BroadcastReceiver markersBReceiver;
	public Context context;
	/**
	 * Set while the receiver scans for a matching id and reset right after use, so each broadcast
	 * starts from false.
	 */
	private boolean replacementState = false;

	private MarkerAdapter mAdapt;
	public DecimalFormat coordinatesFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_new_app_icon);
		actionBar.setTitle(R.string.app_name);

		progressBar = (ProgressBar) findViewById(R.id.prBar);
		// Tints the spinner drawable opaque blue; SRC_IN keeps the drawable's own shape.
		progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

		lv = (ListView) findViewById(R.id.lvMain);

		Intent intent = getIntent();

		// Without this action no adapter is set, so the receiver later finds a null adapter and
		// ignores updates.
		if(intent.getAction().equals(CURRENT_DAY_MARKERS)) {
			markersList = intent.getParcelableArrayListExtra(CURRENT_MARKERS);
			if (mAdapt == null) {
				mAdapt = new MarkerAdapter(markersList);
				lv.setAdapter(mAdapt);
			} else {
				mAdapt.clear();
				lv.setAdapter(mAdapt);
			}
			lv.setOnItemClickListener(this);
		} 

		markersBReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// SHOW_PROGRESS_BAR broadcasts are received but have no effect.
				if(intent.getAction().equals(SHOW_PROGRESS_BAR)) {

				} else if(intent.getAction().equals(MARKERS_UPDATE)) {
					markers = intent.getParcelableArrayListExtra(FRESH_MARKERS);
					MarkerAdapter adapter = (MarkerAdapter) lv.getAdapter();
					if (adapter != null) {
						// A separate copy of the incoming markers, used when they are appended.
						ArrayList<DataMarker> underlying = new ArrayList<DataMarker>();
						underlying.addAll(0, markers);

						if (markers != null && markers.size() > 0) {

							boolean isToday = true;
							DataMarker m = markers.get(0);
							// Updates are applied only when dateComparer returns true for the
							// first new marker's time and the current time; otherwise the
							// broadcast is dropped.
							if (!DateConverterUtility.dateComparer(m.getTime(), System.currentTimeMillis())) {
								isToday = false;
							}
							if (isToday) {
								// An existing marker with the same id only gets its end time updated
								for (int i = 0; i < markersList.size(); ++i) {
									// Only the first incoming marker is matched against existing
									// ids; the others in the batch count only in the append
									// branch.
									if (markersList.get(i).getId().equals(markers.get(0).getId())){
										markersList.get(i).setNextTime(markers.get(0).getNextTime());
										replacementState = true;
									}
								}
								// When an id matched, the list is rebuilt from markersList, which
								// holds the new end time; otherwise the whole batch is added as
								// new rows.
								if (replacementState) {
									ArrayList<DataMarker> extended = new ArrayList<DataMarker>(markersList);
									adapter.clear();
									adapter.addAll(extended);
									replacementState = false;
								} else {
									adapter.addAll(underlying);
								}
								adapter.notifyDataSetChanged();
								// The spinner is hidden only after an applied update.
								progressBar.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
		IntentFilter intMarks = new IntentFilter(MARKERS_UPDATE);
		registerReceiver(markersBReceiver, intMarks);
		IntentFilter intProgress = new IntentFilter(SHOW_PROGRESS_BAR);
		// The same receiver serves both actions, so one unregisterReceiver call in onDestroy
		// removes it.
		registerReceiver(markersBReceiver, intProgress);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent dayMarkers = new Intent(getApplicationContext(), MapActivity.class);
		dayMarkers.setAction("com.example.testappl.map_activity.show_day_markers_choosen_marker");
		dayMarkers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MarkerAdapter adapter = (MarkerAdapter) lv.getAdapter();
		DataMarker choosenMarker = adapter.getItem(position);
		// The full list goes along so the map can show the whole day; the chosen marker is
		// identified only by its time under CHOOSEN_MARKER.
		dayMarkers.putParcelableArrayListExtra("com.example.testappl.map_activity.show_day_markers_collection", markersList);
		dayMarkers.putExtra(CHOOSEN_MARKER, choosenMarker.getTime());
		startActivity(dayMarkers);
	}
	
	
	
	@Override
	protected void onDestroy() {
		try {
		if (markersBReceiver != null) {
			unregisterReceiver(markersBReceiver);
		}
	} catch (IllegalArgumentException e) {}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds DataMarker rows to the marker_item layout, showing a time or time range and a place
	 * description.
	 */
	public class MarkerAdapter extends ArrayAdapter<DataMarker> {

		private Context context = ContextInitializer.getContext();
		private LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MarkerAdapter (ArrayList<DataMarker> markers) {
			super(ContextInitializer.getContext(), 0, markers);
			this.context = ContextInitializer.getContext();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				context = ContextInitializer.getContext();
				convertView = lInflater.inflate(R.layout.marker_item, parent, false);
			}
			// Positions outside the current item count leave the row view unfilled.
			if ( getCount() > 0 && position < getCount() ) {
				DataMarker marker = getItem(position);
				coordinatesFormat = new DecimalFormat("#.0000");

				TextView tvDate = (TextView) convertView.findViewById(R.id.marker_date);

				// A next time equal to LocationsDetector.defaultNextTime means no end time is set,
				// so only the marker's date is shown; otherwise the row reads "start - end".
				if (marker.getNextTime().equals(LocationsDetector.defaultNextTime)) {
					tvDate.setText(marker.getDate());
				} else {
					tvDate.setText(DateConverterUtility.markerIntervalDate(marker.getTime()) + " - "
							+ DateConverterUtility.markerIntervalDate(marker.getNextTime()));
				}

				TextView tvDescription = (TextView) convertView.findViewById(R.id.marker_description);
				// When the description equals the geocoder problem message, the raw coordinates
				// are shown instead.
				if (!marker.getDescription().equals(GeocoderDataExecuter.problemGeocoderMessge)) {
					tvDescription.setText(marker.getDescription());
				} else {
					tvDescription.setText("Latitude is "+marker.getLatitude() + ", longitude is " + marker.getLongitude());
				}

			}
			return convertView;
		}
	}
}
