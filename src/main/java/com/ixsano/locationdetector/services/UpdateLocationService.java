/*
 * Records the device position once per start and then reschedules itself. onStartCommand builds a
 * LocationsDetector, which stores a fix, and calls stopSelf, which leads to onDestroy. There the
 * shared preferences decide whether a one-shot RTC_WAKEUP alarm starts the service again after the
 * configured delay, so periodic running is a chain of single alarms that ends once the
 * service-state preference is false.
 */
package com.ixsano.locationdetector.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixsano.locationdetector.R;
import com.ixsano.locationdetector.utilities.ContextInitializer;
import com.ixsano.locationdetector.utilities.DateConverterUtility;
import com.ixsano.locationdetector.utilities.LocationsDetector;

public class UpdateLocationService extends Service {

    public static final Uri LOCATOR_SERVICE_FLAG = Uri.parse("location_detector_service_flag");
    /**
     * Delay in milliseconds before the next run; 900000 ms is 15 minutes. onDestroy overwrites it
     * from preferences.
     */
    private Integer defaultValueAlarmInterval = 900000;
    private boolean defaultServiceState = true;
    private Context context;
    private LocationsDetector locDetect;

    public UpdateLocationService(){
    }

    @Override
    public void onCreate() {
        // Application context kept statically by ContextInitializer; this is the context later
        // used to build the restart intent.
        context = ContextInitializer.getContext();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        Log.e("SERVICE WORKED AT====>>>", DateConverterUtility.snapShotNameDate(System.currentTimeMillis()));

        // The constructor already runs getLocation once, so the call below repeats the lookup on
        // the same instance.
        locDetect = new LocationsDetector(ContextInitializer.getContext());
        locDetect.getLocation();
        // Stopping right away ends this run and triggers onDestroy, where the next run is
        // scheduled.
        stopSelf();
        return START_STICKY;
    }
    @Override
    public void onDestroy(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean startServiceNeeds = prefs.getBoolean(getResources().getString(R.string.service_state_key), defaultServiceState);
        if (startServiceNeeds == true){
                // Reschedule this service after the configured interval
                defaultValueAlarmInterval = Integer.valueOf(prefs.getString("serviseTime", "900000"));
                Intent startService = new Intent(context, UpdateLocationService.class);
                // Request code 0 with flags 0 returns a matching PendingIntent if one exists, and
                // setting an alarm with an equal PendingIntent replaces the earlier one, so one
                // restart is pending at a time.
                PendingIntent pendStartService = PendingIntent.getService(context, 0, startService, 0);
//            milliseconds
                long intervalUpdates = defaultValueAlarmInterval;
                startService.setData(LOCATOR_SERVICE_FLAG);
                AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
                // With the default "900000" under serviseTime, the alarm fires 15 minutes after
                // now; a non-numeric stored value makes Integer.valueOf throw before this point.
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalUpdates, pendStartService);
        } else {
            Log.e("SERVICE IS NEEDED TO START=====>>>", "SERVICE MUST STOP");
        }
    }
}
