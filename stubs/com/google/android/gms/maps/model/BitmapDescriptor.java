/*
 * Stand-in for Google Maps (not available here): an image for a marker, made by
 * BitmapDescriptorFactory; it holds the Bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
