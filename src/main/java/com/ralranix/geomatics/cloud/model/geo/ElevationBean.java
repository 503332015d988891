/*
 * A mutable holder of one point and its elevation, with getters and setters, so it can be filled
 * from a reply or built by hand. All three values default to 0 when absent.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * The ground elevation (metres) at one point.
 */
public class ElevationBean {
    private double lat;
    private double lng;
    private double elevation;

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

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    @Override
    public String toString() {
        return "ElevationBean{lat=" + lat + ", lng=" + lng + ", elevation=" + elevation + '}';
    }
}
