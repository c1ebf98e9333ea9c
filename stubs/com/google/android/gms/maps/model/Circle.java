/*
 * Stand-in for Google Maps (not available here): a circle added to the map. The map keeps it until
 * it is cleared; the app only holds the handle.
 */
package com.google.android.gms.maps.model;

public class Circle {
}
