/*
 * One recorded day: its date (epoch milliseconds), the distance covered that day in kilometres and
 * the number of markers it holds.
 */
package com.ixsano.locationdetector.dbo;

public class DayDistance {

    private Long date;
    private double distance;
    private int markersQuantity;

    public DayDistance(Long date, double distance, int markersQuantity) {
        this.date = date;
        this.distance = distance;
        this.markersQuantity = markersQuantity;
    }

    public Long getDate() {
        return date;
    }

    public double getDistance() {
        return distance;
    }
}
