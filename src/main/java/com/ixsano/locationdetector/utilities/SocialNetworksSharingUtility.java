/*
 * Shares a marker's date and place address, with a PNG attached, through other apps. The Facebook
 * and Twitter helpers first check that the app's package is installed, build the send intent and
 * launch the first matching activity directly; if the app is missing they show a dialog whose
 * positive button opens the install link. commonShareHelper instead lets the user pick any app
 * from a chooser. context serves resources, package checks and most launches, while dialogContext
 * hosts the dialog and the chooser.
 */
package com.ixsano.locationdetector.utilities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixsano.locationdetector.R;
import com.ixsano.locationdetector.dbo.DataMarker;
import com.ixsano.locationdetector.dbo.PlaceDetails;

import java.io.File;
import java.util.List;

public class SocialNetworksSharingUtility {

	private Context context;
	/**
	 * Hosts the AlertDialog and the chooser; a dialog needs an activity context to be shown.
	 */
	private Context dialogContext;

	public SocialNetworksSharingUtility(Context context, Context dialogContext) {
		super();
		this.context = context;
		this.dialogContext = dialogContext;
	}

	public void facebookShareHelper(DataMarker dataMarker, PlaceDetails placeDetails,
			File file) {
			
		// The package name comes from string resources; if it is not installed, intent resolution
		// is skipped and the install dialog appears.
		boolean facebookState = appInstalledOrNot(context.getResources().getString(R.string.facebook_app_package));
	
		if (facebookState) {
			Intent LaunchIntent = shareIntentGenerator(dataMarker, placeDetails, file);
						
			// Lists every activity that accepts this send intent; the loop launches the first
			// whose class name contains "facebook", and if none matches nothing is launched and no
			// dialog is shown.
			List<ResolveInfo> activityList = ContextInitializer.getContext().getPackageManager()
					.queryIntentActivities(LaunchIntent, 0);
	
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("facebook")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					// Setting the component makes the intent explicit, so that activity starts
					// without a chooser; FLAG_ACTIVITY_NEW_TASK allows starting it from a
					// non-activity context.
					LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					LaunchIntent.setComponent(name);
					context.startActivity(LaunchIntent);
					break;
				}
			}
		} else {
			installAppDialogBuilder("Facebook",
					context.getResources().getString(R.string.facebook_app_install_link));
		}
	}
	
	public void twitterShareHelper(DataMarker dataMarker, PlaceDetails placeDetails, File file) {
		
		boolean twitterState = appInstalledOrNot(
				context.getResources().getString(R.string.twitter_app_package));
		
		if (twitterState) {
			Intent LaunchIntent = shareIntentGenerator(dataMarker, placeDetails, file);
				
			List<ResolveInfo> activityList = ContextInitializer.getContext().getPackageManager()
					.queryIntentActivities(LaunchIntent, 0);
	
			for (final ResolveInfo app : activityList) {
				// Here the activity class name must match exactly, not just contain a word.
				if (("com.twitter.android.PostActivity").equals(app.activityInfo.name)) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					LaunchIntent.setComponent(name);
					// Launched through ContextInitializer's context, not the context field.
					ContextInitializer.getContext().startActivity(LaunchIntent);
					break;
				}
			}
		} else {
			installAppDialogBuilder("Twitter",
					context.getResources().getString(R.string.twitter_app_install_link));
		}
	}

	public void commonShareHelper(DataMarker dataMarker,
			PlaceDetails placeDetails, File file) {
		Intent shareIntent = shareIntentGenerator(dataMarker, placeDetails, file);

		// The flag is added to the inner share intent; the string is the title shown above the
		// chooser's app list.
		dialogContext.startActivity(Intent.createChooser(shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				"You can share your location data in specified apps"));
	}
	
	/**
	 * Installed means getPackageInfo finds the package; only NameNotFoundException maps to false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private Intent shareIntentGenerator(DataMarker dataMarker, PlaceDetails placeDetails,  File file){
	
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// placeDetails must not be null; the text is the marker's date, then the formatted address
		// on the next line.
		shareIntent.putExtra(Intent.EXTRA_TEXT, dataMarker.getDate()+"\n"
				+ placeDetails.getFormatAddress());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this place!");
		
		// This second setType replaces "text/plain", so targets are resolved as image receivers;
		// EXTRA_TEXT and the subject still travel with the intent. The PNG in the app's private
		// files goes out as a content link of the manifest's FileProvider, readable by the target.
		shareIntent.setType("image/png");
		// The authority must match the provider's, package name plus ".fileprovider", and the file
		// must lie in a path that provider exposes, otherwise getUriForFile throws
		// IllegalArgumentException.
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileprovider", file));
		// Lets the receiving app read the content link without any storage permission of its own.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		return shareIntent;
	}
	
	/**
	 * Opens the link in whatever app handles it; FLAG_ACTIVITY_NEW_TASK is needed because context
	 * may not be an activity.
	 */
	private void shareAppsInstaller(String installLink) {
		   Intent i = new Intent(Intent.ACTION_VIEW);
		   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   i.setData(Uri.parse(installLink));
		   context.startActivity(i);
	}

	public void installAppDialogBuilder(String appName, final String link){
		
		new AlertDialog.Builder(dialogContext)
        .setTitle("You have not this application on you device:-(")
        .setMessage("You can install "+appName+" application and then share your data with it. It takes less than 30 seconds.")
        .setPositiveButton("I agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                shareAppsInstaller(link);
            }
        })
        .setNegativeButton("Just quit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                dialog.dismiss();
            }
        })
         .show();
	}
}
