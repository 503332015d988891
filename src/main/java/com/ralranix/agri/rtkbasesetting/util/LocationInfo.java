/*
 * Mutable snapshot of a position: satellite counts, accuracy, latitude and longitude, each with a
 * getter and setter. isAvailable decides whether the snapshot is usable. The status constants
 * share the numeric values of Android's LocationProvider states.
 */
package com.ralranix.agri.rtkbasesetting.util;

public class LocationInfo {
    private int mSatellites;
    private int mSatellitesInViews;
    private double mAccuracy;
    private double mLatitude;
    private double mLongitude;

    public int getSatellites() {
        return mSatellites;
    }

    public void setSatellites(int satellites) {
        this.mSatellites = satellites;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    /**
     * Unlike the other setters it returns this, so it can start a chain.
     */
    public LocationInfo setAccuracy(double accuracy) {
        this.mAccuracy = accuracy;
        return this;
    }

    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;


    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public int getSatellitesInViews() {
        return mSatellitesInViews;
    }

    public void setSatellitesInViews(int satellitesInViews) {
        this.mSatellitesInViews = satellitesInViews;
    }

    /**
     * Needs accuracy below 15 and both coordinates nonzero. A fresh instance has accuracy 0 but
     * coordinates 0, so it is not available. Accuracy 3.2 at 31.2, 121.5 passes, while any fix
     * lying exactly on the equator or the prime meridian is rejected.
     */
    public boolean isAvailable() {
        double latitude = getLatitude();
        double longitude = getLongitude();
        return getAccuracy() < 15 && Math.abs(latitude) > 0 && Math.abs(longitude) > 0;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "mSatellites=" + mSatellites +
                ", mSatellitesInViews=" + mSatellitesInViews +
                ", mAccuracy=" + mAccuracy +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                '}';
    }
}
