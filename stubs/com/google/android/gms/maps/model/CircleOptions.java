/*
 * Stand-in for Google Maps (not available here): the settings of a circle to add to the map.
 */
package com.google.android.gms.maps.model;

public class CircleOptions {

    private LatLng center;

    private double radius;

    private int fillColor;

    private int strokeColor;

    private float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
