/*
 * Shows a list of twelve place categories and a search box for free-text addresses. onCreate pairs
 * four parallel arrays into SearchCriteriaObject entries and hands them to CryteriesRecycleAdapter
 * in a vertical RecyclerView. onCreateOptionsMenu wires the action-bar SearchView: submitting a
 * query geocodes it through GeocoderDataExecuter. It then starts whatever activity handles
 * FIND_ADDRESSES, passing the found addresses under ADDRESSES_LIST.
 */
package com.ixsano.locationdetector;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsano.locationdetector.adapters.CryteriesRecycleAdapter;
import com.ixsano.locationdetector.dbo.SearchCriteriaObject;
import com.ixsano.locationdetector.utilities.GeocoderDataExecuter;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationsActivity extends ActionBarActivity {

	private RecyclerView.Adapter criteriesRecycleAdapter;
	private ArrayList<SearchCriteriaObject> criteriasList;
	private RecyclerView.LayoutManager recycleLayoutManager;
	private RecyclerView criteriesRecyclerView;
	private GeocoderDataExecuter gdExecuter;
	// =====================CRITERIA ARRAYS=============================================
	private int[] emblems = {R.drawable.ic_action_search_hospitals, R.drawable.ic_action_search_police, R.drawable.ic_action_search_banks_x,
			R.drawable.ic_action_search_supermarket, R.drawable.ic_action_search_cafes_x, R.drawable.ic_action_search_restoraunts_x,
			R.drawable.ic_action_search_clubs, R.drawable.ic_action_search_cinema, R.drawable.ic_action_search_art_gallery,
			R.drawable.ic_action_search_gas_station, R.drawable.ic_action_search_parking, R.drawable.ic_action_search_gyms};
	private String[] titles = {"Hospitals", "Police departments", "Banks", "Supermarkets", "Cafes", "Restoraunts", "Clubs", "Movie theaters",
			"Art galleries", "Gas stations", "Parkings", "Gyms"};
	private String[] descriptions = {"For getting of qualified medical care you should go the nearest hospital",
			"In case of problems with the low or some elese exidence go to the police", "Or financial operations you can proceed in differents banks",
			"Here you can buy anything you want", "Would you like a cup of coffee", "Here you can have a snack or gourmet dinner", "Lets have fun",
			"In this places you can find all new and classic movies", "If you like art we show the best art galleries", "You better for fuel",
			"Here you can leave your car", "Keep fit, Buddy, keep fit"};
	/**
	 * Each category's tag is stored in its SearchCriteriaObject next to its title; for example,
	 * index 5 pairs "Restoraunts" with "food".
	 */
	private String[] tags = {"doctor", "police", "bank", "grocery_or_supermarket", "cafe", "food", "night_club", "movie_theater", "art_gallery",
			"gas_station", "parking", "gym"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_new_app_icon);
		getActionBar().setTitle(R.string.app_name);
		// =======================ARRAY LIST INNITANTIATING================================
		criteriasList = new ArrayList<>();
		// ==============================CRITERIAS LIST
		// INNITIALIZATION================================
		for (int i = 0; i < emblems.length; i++) {
			SearchCriteriaObject scObject = new SearchCriteriaObject(titles[i], descriptions[i], tags[i], emblems[i]);
			criteriasList.add(scObject);
		}
		// ====================================RECYCLERVIEW
		// INNITIALIZATION==================================
		criteriesRecyclerView = (RecyclerView) findViewById(R.id.searcher_recycler_view);
		// Passing false lets the RecyclerView's size follow its content.
		criteriesRecyclerView.setHasFixedSize(false);
		recycleLayoutManager = new LinearLayoutManager(SearchLocationsActivity.this);
		criteriesRecyclerView.setLayoutManager(recycleLayoutManager);
		// The adapter receives the list built above, one row per category.
		criteriesRecycleAdapter = new CryteriesRecycleAdapter(criteriasList);
		criteriesRecyclerView.setAdapter(criteriesRecycleAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_activity_menu, menu);
		// =====================================ONQUERYTEXTLISTENER SETUP=================================
		// ===================GO TO MAP WITH SEARCHED CRITERY ON MAP===================================
		gdExecuter = new GeocoderDataExecuter(getApplicationContext());
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// Links the SearchView to this activity's searchable configuration.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				gdExecuter = new GeocoderDataExecuter(getApplicationContext());
				// The result is copied into an ArrayList because putParcelableArrayListExtra
				// requires one. A null result would make the copy constructor throw a
				// NullPointerException.
				List<Address> addresses = gdExecuter.locationSpecifier(query);
				ArrayList<Address> resAddresses = new ArrayList<>(addresses);
				Intent findedAddresses = new Intent();
				// The intent names only an action, so startActivity needs an activity whose filter
				// declares FIND_ADDRESSES; otherwise it throws ActivityNotFoundException.
				findedAddresses.setAction(FIND_ADDRESSES);
				findedAddresses.putParcelableArrayListExtra(ADDRESSES_LIST, resAddresses);
				startActivity(findedAddresses);
				// Returning true marks the submit as handled, so the SearchView does not launch
				// its own search intent.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning true marks typing as handled, so the SearchView takes no default
				// action while text changes.
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Keys shared with the activity that receives FIND_ADDRESSES; ADDRESSES_LIST holds the
	 * parcelable Address list.
	 */
	private static final String ADDRESSES_LIST = "com.example.testappl.map_activity.addresses";
	private static final String FIND_ADDRESSES = "com.example.testappl.map_activity.show_addresses";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				// Returns to the parent activity declared for this activity, the same way
				// PrefsActivity handles the home button.
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
