/*
 * Stand-in for Google Play services (not available here): tells whether the services are there and
 * gives the dialog shown when they are not. They count as available (0, success) unless the system
 * property gms.unavailable is "true", which gives 1 (services missing).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return Boolean.getBoolean("gms.unavailable") ? 1 : 0;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .create();
    }
}
