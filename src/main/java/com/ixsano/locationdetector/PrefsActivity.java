/*
 * Settings screen built from R.xml.prefs that also schedules or cancels the one-shot alarm which
 * starts UpdateLocationService. onCreate registers the activity on the default shared preferences,
 * and onDestroy unregisters it. In between, onSharedPreferenceChanged reacts to the service-state
 * checkbox by setting a wake-up alarm after the stored interval, or by cancelling the alarms.
 * onPreferenceChange, registered on the interval and map-type lists, re-arms the alarm for a new
 * interval and broadcasts map-type changes. When external storage is not mounted, the
 * storage-directory list is fixed to "2" and disabled.
 */
package com.ixsano.locationdetector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsano.locationdetector.services.UpdateLocationService;
import com.ixsano.locationdetector.utilities.ContextInitializer;

public class PrefsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	// ====================LOCATION REQUEST PARAMETERS=============
	private PendingIntent pIntent;
	private Intent serviceIntent;
	/**
	 * 1 * 60 * 15 * 1000 is 900000 ms, or fifteen minutes. It is the fallback when no interval is
	 * stored, and it is overwritten with the stored value each time the service is switched on.
	 */
	private Integer defaultValueAlarmInterval = 1 * 60 * 15 * 1000;
	// ===========================================================================
	// ====================SERVICE ALARM MANAGER==================================
	private AlarmManager alarm;
	// ===========================================================================
	// ====================APPLICATION CONTEXT INNITIALIZER========================
	private Context context;
	// ===========================================================================
	// ====================CHECK BOX FOR TRACKING SERVICE ON/OFF===================
	private CheckBoxPreference prefChechBox;
	// ===========================================================================
	// ==========================================
	public static final String SETTINGS_MAP_TYPE_VALUE = "preference_activity_map_type_value";
	public static final String SETTINGS_SERVICE_TIME_VALUE = "preference_activity_service_time_value";
	// ==========================================
	public static final String SETTINGS_SERVICE_TIME_CHANGE_ACTION = "preference_activity_service_time_value_change_action";
	public static final String SETTINGS_MAP_TYPE_CHANGE_ACTION = "preference_activity_map_type_value_change_action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_new_app_icon);
		getActionBar().setTitle(R.string.app_name);
		// Kept in a field because onSharedPreferenceChanged reads the checkbox's checked state
		// rather than the value in SharedPreferences.
		prefChechBox = (CheckBoxPreference) findPreference(getResources().getString(R.string.service_state_key));
		prefChechBox.setDefaultValue(true);
		findPreference(getResources().getString(R.string.service_time_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.map_type_key)).setOnPreferenceChangeListener(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// After this call, every write to the default preferences, including checkbox toggles on
		// this screen, reaches onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);
		context = ContextInitializer.getContext();
		// Checks the external storage state once, when the screen is created.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ListPreference pList = (ListPreference) findPreference(getResources().getString(R.string.storage_directory_key));
			pList.setValue("2");
			pList.setEnabled(false);
		}
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String preferenceKey = preference.getKey();
		serviceIntent = new Intent(PrefsActivity.this, UpdateLocationService.class);
		// The intent and request code are built the same way here and in
		// onSharedPreferenceChanged, so a cancel in either method matches an alarm set by the
		// other. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
		pIntent = PendingIntent.getService(getApplicationContext(), 250591, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (preferenceKey.equals(getResources().getString(R.string.service_state_key))) {
			Boolean prCheckBoxValue = (Boolean) newValue;
			if (prCheckBoxValue) {
				SharedPreferences prefrns = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Reads the interval with getInt and a one-minute default of 60 * 1000 ms.
				defaultValueAlarmInterval = prefrns.getInt(getResources().getString(R.string.service_time_key), 60 * 1000);
				// RTC_WAKEUP uses wall-clock time and wakes the device. The alarm fires once at
				// the current time plus the interval; for example, 900000 means fifteen minutes
				// from now.
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + defaultValueAlarmInterval, pIntent);
			} else {
				alarm.cancel(pIntent);
			}
		}
		if (preferenceKey.equals(getResources().getString(R.string.service_time_key))) {
			int prListViewServiceTimeInterval = Integer.valueOf((String) newValue);
			// The pending alarm is cancelled first, so only the new interval, counted from now,
			// stays scheduled.
			alarm.cancel(pIntent);
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + prListViewServiceTimeInterval, pIntent);
		}
		if (preferenceKey.equals(getResources().getString(R.string.map_type_key))) {
			// newValue is parsed to an int and sent as an int extra under SETTINGS_MAP_TYPE_VALUE
			// with action SETTINGS_MAP_TYPE_CHANGE_ACTION. There is no package restriction, so any
			// registered receiver for that action gets it.
			int prMApTypeValue = Integer.valueOf((String) newValue);
			Intent prChangeMap = new Intent();
			prChangeMap.setAction(PrefsActivity.SETTINGS_MAP_TYPE_CHANGE_ACTION);
			prChangeMap.putExtra(PrefsActivity.SETTINGS_MAP_TYPE_VALUE, prMApTypeValue);
			getApplicationContext().sendBroadcast(prChangeMap);
		}
		// Under the preference-change contract, returning true lets the framework store newValue.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		serviceIntent = new Intent(PrefsActivity.this, UpdateLocationService.class);
		pIntent = PendingIntent.getService(getApplicationContext(), 250591, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
		// ================SERVICE START/STOP
		// ALARM=========================
		Intent startService = new Intent(context, UpdateLocationService.class);
		// A second PendingIntent for the same service, with request code 0 and no flags.
		// Cancelling both when the service is switched off clears an alarm set with either form.
		PendingIntent pendStartService = PendingIntent.getService(context, 0, startService, 0);
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// =====================end==============================================
		if (key.equals(getResources().getString(R.string.service_state_key))) {
			boolean pcbState = prefChechBox.isChecked();
			if (pcbState) {
				SharedPreferences prefrns = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Here the interval is read as a string and parsed, with the current
				// defaultValueAlarmInterval as the fallback. Integer.valueOf throws
				// NumberFormatException if the stored text is not a number.
				defaultValueAlarmInterval = Integer.valueOf(prefrns.getString(getResources().getString(R.string.service_time_key),
						String.valueOf(defaultValueAlarmInterval)));
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + defaultValueAlarmInterval, pIntent);
			} else {
				alarm.cancel(pIntent);
				alarm.cancel(pendStartService);
			}
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes to the parent activity declared for this activity and finishes the current
				// one.
				NavUtils.navigateUpFromSameTask(this);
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
