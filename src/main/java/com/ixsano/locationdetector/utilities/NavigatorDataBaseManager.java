/*
 * Stores location markers in one SQLite table and rebuilds them as DataMarker objects. Writers
 * (addItem, markerUpdate, markerDelete) open a writable handle, change rows and close it. Readers
 * run a SELECT through markerSelector, which maps each cursor row by column position, and the day
 * queries group that result by a formatted date key. onUpgrade walks the version steps in order
 * inside one transaction, adding one column per step and then filling empty values. The db, cursor
 * and markerList fields are reassigned on each call and are not held open between calls.
 */
package com.ixsano.locationdetector.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.DayDistance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NavigatorDataBaseManager extends SQLiteOpenHelper{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and the new
	 * version, so each new step needs its own case there.
	 */
	private static final int DATABASE_VERSION = 9;
 
    // Database Name
    private static final String DATABASE_NAME = "navigator";
 
    // markers table name
    private static final String TABLE_MARKERS = "coordinates";
 
    // markers Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "date";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_QUERY_TIME = "time";
    private static final String KEY_USER_DESCRIPTION = "user_description";
    /**
     * Holds the text "true" or "false" written by String.valueOf(boolean) and read back with
     * Boolean.parseBoolean.
     */
    private static final String KEY_FAVORE_STATUS = "isfavore";
    private static final String KEY_NEXT_MARKER_TIME = "next_marker_time";
    private static final String KEY_PLACE_ID = "place_id";
	/**
	 * Replaced by each read; the list returned to a caller is this same object, so the next read
	 * swaps the field but leaves lists already handed out unchanged.
	 */
	private ArrayList<DataMarker> markerList;
	private SQLiteDatabase db;
	private Cursor cursor;
	private boolean isFavore;
    
	public NavigatorDataBaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indices 0 to 9 used by both row mappers; the upgrade
		// steps add the same columns with ALTER TABLE, which SQLite appends at the end of the
		// table.
		String CREATE_TABLE = "CREATE "+"TABLE " + TABLE_MARKERS + "(" + KEY_ID 
				+ " INTEGER PRIMARY KEY" + " AUTOINCREMENT" + " NOT NULL"+ ", " + KEY_DATE + " TEXT" 
				+ ", " + KEY_DESCRIPTION + " TEXT" + ", " + KEY_LATITUDE + " TEXT" 
				+ ", " + KEY_LONGITUDE + " TEXT"+ ", " + KEY_QUERY_TIME + " TIMESTAMP" 
				+ ", " + KEY_USER_DESCRIPTION + " TEXT"+ ", "
				+ KEY_FAVORE_STATUS + " TEXT"+ ", " + KEY_NEXT_MARKER_TIME + " TIMESTAMP"
				+ ", " + KEY_PLACE_ID + " TEXT"+ ")";
						
		db.execSQL(CREATE_TABLE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All steps share one transaction: if any step throws, endTransaction runs without
        // setTransactionSuccessful and every change of this upgrade is rolled back.
        db.beginTransaction();
        try {
            // apply every schema step between the old and the new version
            for (int i = oldVersion+1; i <= newVersion; i++) {
                // Example: upgrading from 4 to 9 runs i=5 (next marker time column), i=6 (no case,
                // nothing), i=7 (place id column), i=8 (nothing) and i=9 (fill empty values).
                switch (i) {
                    case 2:
                    	timeDataBaseUpdate(db);
                    	break;
                    case 3:
                    	usDescriptionDataBaseUpdate(db);
                    	break;
                    case 4:
                    	favoreStatusDataBaseUpdate(db);
                    	break;
                    case 5:
                    	nextMarkerTimeDataBaseUpdate(db);
                    	break;
                    case 8:
                    	break;
                    case 7:
                    	placeIdentifierDataBaseUpdate(db);
                    	break;
                    case 9:
                    	// Reads through the db passed to onUpgrade instead of opening another
                    	// handle; the null checks below rely on getMarkersDataMonitor keeping NULL
                    	// columns as null.
                    	ArrayList<DataMarker> markers = getMarkersDataMonitor(db);
                        for (int j = 0; j < markers.size(); j++) {
                            DataMarker marker = markers.get(j);
                            
                            if (marker.getTime() == null) {
                                timeValuesUpdate(db, LocationsDetector.defaultCurrentTime, marker);
                            }
                            if (marker.getUserDescription() == null){
                            	usDescriptionValuesUpdate(db, "There is no user description yet", marker);
                            }
                            if (!marker.isFavore() && marker.isFavore()){
                            	favoreStatusValuesUpdate(db, "0", marker);
                            }
                            if (marker.getNextTime() == null){
                            	nextMarkerTimeValuesUpdate(db, LocationsDetector.defaultNextTime, marker);
                            }
                            if (marker.getPlaceId() == null){
                            	placeIdentifierValuesUpdate(db, LocationsDetector.defaultPlaceId, marker);
                            }
                        }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
	}
	
	//adding markers
	public void addItem(DataMarker marker){
		// The handle is closed after every insert, so each call opens it again through
		// getWritableDatabase.
		try {
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_DATE, marker.getDate());
			values.put(KEY_LATITUDE, marker.getLatitude());
			values.put(KEY_LONGITUDE, marker.getLongitude());
			values.put(KEY_DESCRIPTION, marker.getDescription());
			values.put(KEY_QUERY_TIME, marker.getTime());
			values.put(KEY_USER_DESCRIPTION, marker.getUserDescription());
			values.put(KEY_FAVORE_STATUS, String.valueOf(marker.isFavore()));
			values.put(KEY_NEXT_MARKER_TIME, marker.getNextTime());
			values.put(KEY_PLACE_ID, marker.getPlaceId());
	 
			// Inserting Row
			db.insert(TABLE_MARKERS, null, values);
		}finally{
			if (db != null){
				db.close();
			}
		}
	}
	
	//getting all markers
	private ArrayList<DataMarker> getAllMarkers(){
		// Highest id first, so the newest row is at index 0 of the result.
		String selectQuery = "SELECT  * FROM " + TABLE_MARKERS+ " ORDER BY id DESC";

		return markerSelector(selectQuery);
	}

	/**
	 * Maps each row by position, in the column order of onCreate, then closes cursor and database
	 * in finally even when the query throws.
	 */
	private ArrayList<DataMarker> markerSelector(String selectQuery) {
		//initialization of markerList
		markerList = new ArrayList<DataMarker>();		
		try{
        	db = this.getReadableDatabase();
        	cursor = db.rawQuery(selectQuery, null);
        	
			if (cursor.moveToFirst()) {
				do {
					DataMarker marker = new DataMarker();
					marker.setId(cursor.getInt(0));
					marker.setDate(cursor.getString(1));
					marker.setDescription(cursor.getString(2));
					marker.setLatitude(cursor.getString(3));
					marker.setLongitude(cursor.getString(4));
					// getLong returns a primitive, so the time set here is never null;
					// getMarkersDataMonitor uses isNull checks instead.
					marker.setTime(cursor.getLong(5));
					marker.setUserDescription(cursor.getString(6));
					// parseBoolean gives true only for "true", ignoring case; "false", null or any
					// other text gives false.
					isFavore = Boolean.parseBoolean(cursor.getString(7));
					marker.setFavore(isFavore);
					marker.setNextTime(cursor.getLong(8));
					// A NULL place id becomes LocationsDetector.defaultPlaceId, so markers from
					// this path never carry a null place id.
					if (cursor.getString(9) == null){
						marker.setPlaceId(LocationsDetector.defaultPlaceId);
					}
					else {
						marker.setPlaceId(cursor.getString(9));
					}
					
	 
					markerList.add(marker);
				} while (cursor.moveToNext());
		    }
        }finally{
        	// The cursor is closed before the database it reads from.
        	if(cursor != null){
        		cursor.close();
        	}
        	if(db != null){
        		db.close();
        	}	
        }
        // returning markers
        return markerList;
	}

	/**
	 * Scans every marker and keeps the last one whose time equals markerTime; as the list runs
	 * newest id first, that is the match with the lowest id. With no match an empty new DataMarker
	 * comes back, not null. markerTime must not be null, because the comparison unboxes it.
	 */
	public DataMarker getMarkerByTime(Long markerTime) {
		DataMarker marker = new DataMarker();
		
		ArrayList<DataMarker> markers = getAllMarkers();
		for (int i = 0 ; i < markers.size(); i ++){
			DataMarker markerTemp = markers.get(i);
			
			long markerEpoch = markerTemp.getTime();
			
			if (markerEpoch == markerTime){
				marker = markerTemp;
			}
		}

		return marker;
	}

	/**
	 * Groups all markers by the string DateConverterUtility.dateFormat gives for their time, then
	 * returns the group whose key equals the formatted dayTime, in id-descending order; returns
	 * null when no marker falls on that day.
	 */
	public ArrayList<DataMarker> getMarkersbyDay(Long dayTime) {
		ArrayList<DataMarker> markersOfDay = new ArrayList<DataMarker>();
		
		ArrayList<DataMarker> markers = getAllMarkers();
		
		HashMap<String, ArrayList<DataMarker>> daysMap = new HashMap<String, ArrayList<DataMarker>>();

		for (int i = 0 ; i < markers.size(); i ++){
			DataMarker marker = markers.get(i);
			Long time = marker.getTime();

			String keyDate = DateConverterUtility.dateFormat(time);
		
			// The first marker of a date creates its list; later markers with the same key are
			// appended to it.
			if (daysMap.get(keyDate) == null){
				ArrayList<DataMarker> dayMarkers = new ArrayList<DataMarker>();
				daysMap.put(keyDate, dayMarkers);
			}
			
			daysMap.get(keyDate).add(marker);
		}
	
		markersOfDay = daysMap.get(DateConverterUtility.dateFormat(dayTime));
		
		return markersOfDay;
	}
	
	/**
	 * Uses the same day grouping as getMarkersbyDay, but turns every group into one DayDistance
	 * entry.
	 */
	public ArrayList<DayDistance> getAllDays() {
		
		ArrayList<DataMarker> markers = getAllMarkers();
		
		HashMap<String, ArrayList<DataMarker>> daysMap = new HashMap<String, ArrayList<DataMarker>>();

		for (int i = 0 ; i < markers.size(); i ++){
			DataMarker marker = markers.get(i);
			Long time = marker.getTime();

			String keyDate = DateConverterUtility.dateFormat(time);
		
			if (daysMap.get(keyDate) == null){
				ArrayList<DataMarker> dayMarkers = new ArrayList<DataMarker>();
				daysMap.put(keyDate, dayMarkers);
			}
			
			daysMap.get(keyDate).add(marker);
		}
		ArrayList<DayDistance> resultDaysCollection = resDDCollectionCreator(daysMap);
		
		return resultDaysCollection;
	}
	
	/**
	 * Builds one DayDistance per map entry from the day's distance, its marker count and the key
	 * turned back by reverceDateFormat; a day with 3 markers gives markersQuantity 3. HashMap
	 * iteration order is unspecified, so the days come out unsorted.
	 */
	public ArrayList<DayDistance> resDDCollectionCreator(HashMap<String, ArrayList<DataMarker>> map){
		ArrayList<DayDistance> resultList = new ArrayList<DayDistance>();
		
		for (Map.Entry<String, ArrayList<DataMarker>> entry : map.entrySet()){
			
			DayDistanceCalculationUtility ddcHelper = new DayDistanceCalculationUtility();
			double distance = ddcHelper.dayDistanceDefiner(entry.getValue());
			int markersQuantity = entry.getValue().size();
			DayDistance day = new DayDistance(DateConverterUtility.reverceDateFormat(entry.getKey()),
					distance, markersQuantity);
			resultList.add(day);
		}
		return resultList;
	}

	/**
	 * Overwrites every column of the row whose id equals marker.getId(); if no row has that id,
	 * nothing changes.
	 */
	public void markerUpdate(DataMarker marker) {
		try {
		db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, marker.getDate());
		values.put(KEY_LATITUDE, marker.getLatitude());
		values.put(KEY_LONGITUDE, marker.getLongitude());
		values.put(KEY_DESCRIPTION, marker.getDescription());
		values.put(KEY_QUERY_TIME, marker.getTime());
		values.put(KEY_USER_DESCRIPTION, marker.getUserDescription());
		values.put(KEY_FAVORE_STATUS, String.valueOf(marker.isFavore()));
		values.put(KEY_NEXT_MARKER_TIME, marker.getNextTime());
		values.put(KEY_PLACE_ID, marker.getPlaceId());
 
		db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
		}
		finally{
			if (db != null){
				db.close();
			}
		}
	}
		
		// Deleting single marker by its time
		public void markerDelete(long time){
			
		// Matches on the time column, so every row with exactly this time is removed, not only
		// one.
		String deleteQuery = "DELETE FROM "+TABLE_MARKERS+" WHERE "+
		KEY_QUERY_TIME+" = "+String.valueOf(time);
			
		try {
			db = this.getWritableDatabase();
			db.execSQL(deleteQuery);
		} finally {
			if (db != null){
				db.close();
			}
		}
	}

		/**
		 * Upgrade step for version 2; like the other ALTER TABLE steps below, it works on the
		 * handle passed in and does not close it.
		 */
		public void timeDataBaseUpdate(SQLiteDatabase db){
			String UPDATE_TABLE_TIME = "ALTER TABLE " + TABLE_MARKERS + " ADD COLUMN "
					+ KEY_QUERY_TIME + " TIMESTAMP";
					
			db.execSQL(UPDATE_TABLE_TIME);
		}

		/**
		 * Sets one column of the row with the marker's id; the other ValuesUpdate methods below do
		 * the same for their own column.
		 */
		public void timeValuesUpdate(SQLiteDatabase db, Long time, DataMarker marker) {
			ContentValues values = new ContentValues();
			values.put(KEY_QUERY_TIME, time);
	 
			db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
			}

		public void usDescriptionDataBaseUpdate(SQLiteDatabase db) {
			String UPDATE_TABLE_USER_DESCRIPTION = "ALTER TABLE " + TABLE_MARKERS + " ADD COLUMN "
					+ KEY_USER_DESCRIPTION + " TEXT";
			db.execSQL(UPDATE_TABLE_USER_DESCRIPTION);
		}

		public void usDescriptionValuesUpdate(SQLiteDatabase db, String usDescription, DataMarker marker) {
			ContentValues values = new ContentValues();
			values.put(KEY_USER_DESCRIPTION, usDescription);
	 
			db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
			}

		public void favoreStatusDataBaseUpdate(SQLiteDatabase db) {
			String UPDATE_TABLE_FAVORE_STATUS = "ALTER TABLE " + TABLE_MARKERS + " ADD COLUMN "
					+ KEY_FAVORE_STATUS + " TEXT";
			db.execSQL(UPDATE_TABLE_FAVORE_STATUS);
		}

		public void favoreStatusValuesUpdate(SQLiteDatabase db, String isFavore, DataMarker marker) {
			ContentValues values = new ContentValues();
			values.put(KEY_FAVORE_STATUS, isFavore);
	 
			db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
			}

		public void nextMarkerTimeDataBaseUpdate(SQLiteDatabase db) {
			String UPDATE_TABLE_NEXT_MARKER_TIME = "ALTER TABLE " + TABLE_MARKERS + " ADD COLUMN "
					+ KEY_NEXT_MARKER_TIME + " TIMESTAMP";
			db.execSQL(UPDATE_TABLE_NEXT_MARKER_TIME);
		}

		public void nextMarkerTimeValuesUpdate(SQLiteDatabase db, Long nextTime, DataMarker marker) {
			ContentValues values = new ContentValues();
			values.put(KEY_NEXT_MARKER_TIME, nextTime);
	 
			db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
		}
			
		public void placeIdentifierDataBaseUpdate(SQLiteDatabase db) {
			String UPDATE_TABLE_PLACE_ID = "ALTER TABLE " + TABLE_MARKERS + " ADD COLUMN "
					+ KEY_PLACE_ID + " TEXT";
			db.execSQL(UPDATE_TABLE_PLACE_ID);
		}

		public void placeIdentifierValuesUpdate(SQLiteDatabase db, String placeId, DataMarker marker) {
			ContentValues values = new ContentValues();
			values.put(KEY_PLACE_ID, placeId);
	 
			db.update(TABLE_MARKERS, values, KEY_ID+"="+marker.getId(), null);
			}
	
	/**
	 * Same row mapping as markerSelector, but on the upgrade's handle, which it leaves open, and
	 * with isNull checks so NULL time columns stay null for the filling step.
	 */
	private ArrayList<DataMarker> getMarkersDataMonitor(SQLiteDatabase db) {
		//initialization of markerList
		String selectQuery = "SELECT  * FROM " + TABLE_MARKERS+ " ORDER BY id DESC";
		markerList = new ArrayList<DataMarker>();		
		
        try{
        	cursor = db.rawQuery(selectQuery, null);
        	
			if (cursor.moveToFirst()) {
				do {
					DataMarker marker = new DataMarker();
					marker.setId(cursor.getInt(0));
					marker.setDate(cursor.getString(1));
					marker.setDescription(cursor.getString(2));
					marker.setLatitude(cursor.getString(3));
					marker.setLongitude(cursor.getString(4));
					marker.setTime(cursor.isNull(5) ? null : cursor.getLong(5));
					marker.setUserDescription(cursor.getString(6));
					isFavore = Boolean.parseBoolean(cursor.getString(7));
					marker.setFavore(isFavore);
					marker.setNextTime(cursor.isNull(8) ? null : cursor.getLong(8));
					if (cursor.getString(9) == null){
						marker.setPlaceId(LocationsDetector.defaultPlaceId);
					}
					else {
						marker.setPlaceId(cursor.getString(9));
					}
	 
					markerList.add(marker);
				} while (cursor.moveToNext());
		    }
        
        }finally{
        	if (cursor != null){
        		cursor.close();
        	}
        }
        // returning markers
        return markerList;
	}
		
}
