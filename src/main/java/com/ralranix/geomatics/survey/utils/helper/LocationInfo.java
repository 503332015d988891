/*
 * Holds one mutable snapshot of a GPS position: accuracy, latitude, longitude, and how many
 * satellites were used in the fix versus seen. LocationHelper writes it in place from separate
 * callbacks.
 */
package com.ralranix.geomatics.survey.utils.helper;

public class LocationInfo {
    /**
     * These match the Android LocationProvider status values passed to
     * OnLocationListener.onStatusChanged.
     */
    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 0x01;
    public static final int AVAILABLE = 0x02;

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

    public LocationInfo setAccuracy(double accuracy) {
        this.mAccuracy = accuracy;
        return this;
    }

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

    /**
     * A fix counts as usable when accuracy is under 15 and neither coordinate is zero. A new
     * object with every field at 0 fails on latitude, and accuracy 12.0 with latitude 30.5 and
     * longitude 0 also fails.
     */
    public boolean isAvailable() {
        double lat = this.getLatitude();
        double lng = this.getLongitude();
        double acc = this.getAccuracy();
        return acc < 15 && Math.abs(lat) > 0 && Math.abs(lng) > 0;
    }
}
