package com.ixsano.locationdetector;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Carries out Up for the tests, which Robolectric's own shadow does not: starts the parent and finishes. */
@Implements(Activity.class)
public class ShadowNavigateUp extends ShadowActivity {

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        realActivity.startActivity(upIntent);
        realActivity.finish();
        return true;
    }
}
