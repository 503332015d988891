/*
 * A mutable point with getters and setters, built before sending. An unset value stays 0, which is
 * itself a valid coordinate.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * A point (WGS84 degrees) sent in Locations to ask for its elevation.
 */
public class Location {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
