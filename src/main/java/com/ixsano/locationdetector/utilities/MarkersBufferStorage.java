/*
 * Process-wide holder of a marker list, created lazily on the first get call and keeping only the
 * application context.
 */
package com.ixsano.locationdetector.utilities;

import android.content.Context;

import com.ixsano.locationdetector.dbo.DataMarker;

import java.util.ArrayList;

public class MarkersBufferStorage {
    private static MarkersBufferStorage mbStor;
    private Context mAppContext;
    private ArrayList<DataMarker> marks;

    private MarkersBufferStorage(Context appContext){
        mAppContext = appContext;
        marks = new ArrayList<DataMarker>();
    }
    public static MarkersBufferStorage get(Context context){
        if(mbStor == null){
            mbStor = new MarkersBufferStorage(context.getApplicationContext());
        }
        return mbStor;
    }
    public ArrayList<DataMarker> getMarkers(){
        return marks;
    }
    /**
     * Searches the list in order and returns the first marker whose id matches, or null when none
     * does.
     */
    public DataMarker getMarker(int id){
        for (DataMarker c: getMarkers()){
            if(c.getId()==id){
                return c;
            }
        }
        return null;
    }
    public void removeMarkers(){
        // Removing all of its own elements empties the current list in place, so callers holding
        // it see it empty.
        marks.removeAll(getMarkers());
    }
    public void setMarkers(ArrayList<DataMarker> mNews){
        // Replaces the reference without copying, so later changes to mNews show up here.
        marks = mNews;
    }
}
