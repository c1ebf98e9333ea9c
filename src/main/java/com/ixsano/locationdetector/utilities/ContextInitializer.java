/*
 * Application subclass that stores the application context in a static field when the process
 * starts, so the service and utility classes can reach a context through
 * ContextInitializer.getContext(). It also holds a map Marker and a first-launch flag for callers.
 */
package com.ixsano.locationdetector.utilities;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.maps.model.Marker;

public class ContextInitializer extends Application{
    private static ContextInitializer mApplication;
    private static Context mContext;
    private boolean firstLaynch = true;
    private Marker marker;
    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }


    public boolean isFirstLaynch() {
        return firstLaynch;
    }

    public void setFirstLaynch(boolean firstLaynch) {
        this.firstLaynch = firstLaynch;
    }

    public static ContextInitializer getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mApplication = new ContextInitializer();
    }
    public static Context getContext(){
        // Null until onCreate has run.
        return mContext;
    }
}
