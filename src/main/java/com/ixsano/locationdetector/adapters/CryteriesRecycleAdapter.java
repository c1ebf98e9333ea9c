/*
 * Lists search criteria in a RecyclerView. Tapping a row searches for places of that row's tag
 * around the last location the app stored, then opens MapActivity with the results. The adapter
 * shares its list with whoever built it, so add and remove change that list and notify the view of
 * the exact position. A tap creates a fresh SearchPlacesLoader, sets the tag and runs it. The
 * loader reads preferences and the database, queries places and starts the map screen from its
 * background thread.
 */
package com.ixsano.locationdetector.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsano.locationdetector.MapActivity;
import com.ixsano.locationdetector.R;
import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.Place;
import com.ixsano.locationdetector.dbo.PlaceDetails;
import com.ixsano.locationdetector.dbo.SearchCriteriaObject;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.NavigatorDataBaseManager;
import com.ixsano.locationdetector.utilities.PlaceDetailsDefiner;
import com.ixsano.locationdetector.utilities.PlacesDefiner;

import java.util.ArrayList;

public class CryteriesRecycleAdapter extends RecyclerView.Adapter<CryteriesRecycleAdapter.ViewHolder>
 {
	/**
	 * position must be between 0 and the list size inclusive; ArrayList.add shifts later items up
	 * by one.
	 */
	public void add(int position, SearchCriteriaObject item) {
		searchCriteries.add(position, item);

		notifyItemInserted(position);
	}

	/**
	 * The item must be in the list: indexOf gives -1 otherwise, and remove(-1) throws. The index
	 * is looked up first so the same position can be reported to notifyItemRemoved.
	 */
	public void remove(SearchCriteriaObject item) {
		int position = searchCriteries.indexOf(item);
		searchCriteries.remove(position);

		notifyItemRemoved(position);
	}

	private ArrayList<SearchCriteriaObject> searchCriteries;

	public CryteriesRecycleAdapter(ArrayList<SearchCriteriaObject> criteries) {
		super();
		// The list is kept by reference, so changes made to it elsewhere need a matching notify
		// call here.
		this.searchCriteries = criteries;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recycler_view_item, parent, false);
		final ViewHolder vh = new ViewHolder(v);
		// One listener is set per created holder. vh is read at click time, so the position is the
		// row the holder currently shows, not the one it was created for.
		v.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick (View v) {
				SearchCriteriaObject scObject = searchCriteries.get(vh.getPosition());
				// An AsyncTask runs only once, hence a new loader on every click; the tag must be
				// set before execute.
				SearchPlacesLoader spLoader = new SearchPlacesLoader();
				String tag = scObject.getTag();
				spLoader.setPlaceSpacification(tag);
				spLoader.execute("");
			}
		});

		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.txtTitle.setText(searchCriteries.get(position).getTitle());
		holder.txtDescription.setText(searchCriteries.get(position).getDescription());
		holder.imvEmblem.setImageResource(searchCriteries.get(position).getDrawableId());
		// Each bind sets a new listener, replacing the one from the holder's previous row.
		holder.imvEmblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ContextInitializer.getContext(),
						"This is an emblem item click",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public int getItemCount() {
		return searchCriteries.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView txtTitle;
		private TextView txtDescription;
		private ImageView imvEmblem;
		private Context context;

		public LayoutInflater lInflater;

		public ViewHolder(View v) {

			super(v);
			txtTitle = (TextView) v.findViewById(R.id.recycle_title_line);
			txtDescription = (TextView) v.findViewById(R.id.recycle_info_line);
			imvEmblem = (ImageView) v.findViewById(R.id.recycle_item_icon);
			context = ContextInitializer.getContext();
		}

	}

	public class SearchPlacesLoader extends AsyncTask<String, String, String> {


        /**
         * The action string and extra keys carried to MapActivity; they must match the keys that
         * activity reads.
         */
        private final static String FIND_SEARCHED_PLACES =
			"com_ixsano_locationdetector_SearchLocationsActivity_finded_places";
		private final static String FIND_SEARCHED_PLACES_VALUES =
			"com_ixsano_locationdetector_SearchLocationsActivity_finded_places_values";
		private final static String FIND_SEARCHED_PLACES_DETAILS_VALUES =
			"com_ixsano_locationdetector_SearchLocationsActivity_finded_places_details_values";
		private final static String CENTER_MARKER_OF_SEARCH =
			"com_ixsano_locationdetector_SearchLocationsActivity_center_marker_values";
		private PlacesDefiner plDefiner;
		private String placeSpacification;
		private DataMarker dataMarker;
		private PlaceDetailsDefiner pdfDefiner;
		private ArrayList<PlaceDetails> definedPlaceDetails;
		private NavigatorDataBaseManager ndbManager;
		private ArrayList<Place> definedPlaces;

		public void setPlaceSpacification(String placeSpacification) {
			this.placeSpacification = placeSpacification;
		}

		@Override
		protected String doInBackground(String... params) {
			plDefiner = new PlacesDefiner(
					ContextInitializer.getContext().getResources().getString(
							R.string.GOOGLE_PLACES_API_BROWSER_KEY));
			pdfDefiner = new PlaceDetailsDefiner();
			ndbManager = new NavigatorDataBaseManager(ContextInitializer.getContext());
			definedPlaceDetails = new ArrayList<PlaceDetails>();
			SharedPreferences pref = ContextInitializer.getContext().getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			// The stored value is the time key of the last defined location, or -1 when none is
			// stored, and it is passed unchanged to getMarkerByTime.
			Long mapFocusValue = pref.getLong(ContextInitializer
					.getContext().getResources()
					.getString(R.string.last_defined_location), -1);
			dataMarker = ndbManager.getMarkerByTime(mapFocusValue);
			// The marker's coordinates are converted with Double.valueOf and searched together
			// with the chosen tag.
			definedPlaces = plDefiner
					.findPlaces(Double.valueOf(dataMarker.getLatitude()),
							Double.valueOf(dataMarker.getLongitude()),
							placeSpacification);
			Intent findedPlaces = new Intent(ContextInitializer.getContext(),
					MapActivity.class);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK, and this start goes through ContextInitializer's context.
			findedPlaces
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			findedPlaces
					.setAction(FIND_SEARCHED_PLACES);
			findedPlaces.putParcelableArrayListExtra(
					FIND_SEARCHED_PLACES_VALUES, definedPlaces);
			// definedPlaceDetails is created empty above and nothing fills it here, so MapActivity
			// receives an empty details list.
			findedPlaces.putParcelableArrayListExtra(
					FIND_SEARCHED_PLACES_DETAILS_VALUES,
					definedPlaceDetails);
			findedPlaces.putExtra(CENTER_MARKER_OF_SEARCH,
					dataMarker);
			// The results are delivered only through this intent: doInBackground returns null and
			// no onPostExecute is defined.
			ContextInitializer.getContext().startActivity(findedPlaces);
			return null;
		}
	}
}
