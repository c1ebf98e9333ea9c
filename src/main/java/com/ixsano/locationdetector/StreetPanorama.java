/*
 * Shows a Street View panorama at a map position passed in by the launching intent, with an action
 * bar whose Up button returns to the parent activity. onCreate reads the LatLng extra, gets the
 * panorama from the layout's fragment and moves it to that position. If the panorama object is not
 * available yet, the activity closes itself.
 */
package com.ixsano.locationdetector;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetPanorama extends ActionBarActivity {

	private SupportStreetViewPanoramaFragment streetViewFragment;

	private StreetViewPanorama streetViewPanorama;

	private static final String SHOW_MARKER_PANORAMA = "choosen_marker_panorama";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate the layout for this activity
		setContentView(R.layout.panorama_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_new_app_icon);
		getActionBar().setTitle(R.string.app_name);
		// The intent must carry a LatLng under SHOW_MARKER_PANORAMA; there is no fallback if the
		// extras are missing or hold another type.
		LatLng markerLocation = (LatLng) getIntent().getExtras().get(SHOW_MARKER_PANORAMA);
		streetViewFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
				.findFragmentById(R.id.street_view_panorama);
		streetViewPanorama = streetViewFragment.getStreetViewPanorama();
		if (streetViewPanorama != null) { // the panorama has already been
											// instantiated, show the marker position.
			streetViewPanorama.setPosition(markerLocation);
		} else {
			// Without a panorama object there is nothing to show, so the screen ends rather than
			// staying blank.
			finish();
			}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.panorama_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to the parent declared for this activity within the same task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Passes every key, including Back, straight to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    return super.onKeyDown(keyCode, event);
	}

}
