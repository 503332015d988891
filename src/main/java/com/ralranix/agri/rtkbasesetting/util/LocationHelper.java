/*
 * Tracks the device GPS provider through Android's LocationManager and folds every update into one
 * shared LocationInfo. After startLocation registers this object for location updates, and on
 * Android 11 and below also registers a satellite status listener, the callbacks overwrite that
 * LocationInfo. They also forward it to the optional OnLocationListener. getLocation returns the
 * same object, optionally refreshed from the last known fix. stopLocation unregisters both
 * listeners and must be called to stop the callbacks.
 */
package com.ralranix.agri.rtkbasesetting.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Iterator;

public class LocationHelper implements LocationListener {

    /**
     * Created lazily by getInstance without synchronization; the Context passed first is the one
     * used to obtain the LocationManager.
     */
    private static LocationHelper _instance;
    private LocationManager mLocationManager;
    /**
     * One mutable instance for the object's whole life; every caller and callback sees the same
     * object, so its values change after it is returned.
     */
    private LocationInfo mLocation;
    private boolean mHasLocation;

    private OnLocationListener mOnLocationListener;

    /**
     * On each satellite status event it counts satellites used in the fix and all satellites
     * reported, and stores both counts. Iteration also stops once the used count passes
     * getMaxSatellites.
     */
    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    int countInViews = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        GpsSatellite gpsSatellite = iters.next();
                        if (gpsSatellite.usedInFix()) {
                            count++;
                        }
                        countInViews++;
                    }
                    mLocation.setSatellites(count);
                    mLocation.setSatellitesInViews(countInViews);
                    break;
            }
        }
    };

    public LocationHelper(Context context) {
        mLocation = new LocationInfo();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only accuracy and coordinates come from a fix; the satellite counts are written
        // separately by the status listener.
        mLocation.setAccuracy(location.getAccuracy());
        mLocation.setLatitude(location.getLatitude());
        mLocation.setLongitude(location.getLongitude());

        if (mOnLocationListener != null) {
            mOnLocationListener.onLocationChanged(mLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the three known provider states are forwarded. Their values 0, 1 and 2 match the
        // constants in LocationInfo.
        if (status == LocationProvider.AVAILABLE ||
                status == LocationProvider.OUT_OF_SERVICE ||
                status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            if (mOnLocationListener != null) {
                mOnLocationListener.onStatusChanged(status);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The flag follows the provider state (read at startLocation and then these callbacks),
        // not whether a fix has actually arrived.
        mHasLocation = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        mHasLocation = false;
    }

    /**
     * Switches location mode to high accuracy only when GPS is off. Writing a Settings.Secure
     * value needs a system-level permission, and without it putInt throws SecurityException.
     */
    public void enableLocationProvider(Context context) {
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
    }

    public void openLocationSetting(Activity activity) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0, so the result comes back to that activity's onActivityResult.
        activity.startActivityForResult(locationIntent, 0);
    }


    public boolean isSupportLocation() {
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Asks for GPS updates at most every 1000 ms and 1 m of movement, delivered to this object.
     * mHasLocation is seeded from the current provider state first, and the provider callbacks
     * then keep it current.
     */
    public void startLocation() throws Exception {
        if (mLocationManager != null) {
            mHasLocation = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            // GpsStatus listeners throw UnsupportedOperationException from Android 12 (API 31) on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) mLocationManager.addGpsStatusListener(mGpsStatusListener);
        }
    }

    public void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        }
        // Cleared even when there is no LocationManager, so hasLocation reads false after any
        // stop.
        mHasLocation = false;
    }

    public boolean hasLocation() {
        return mHasLocation;
    }


    /**
     * With true, latitude and longitude are overwritten from the cached GPS fix when one exists,
     * while accuracy and satellite counts are left as they were. With false, or with no cached
     * fix, the last callback values are returned, which are zero before the first fix.
     */
    public LocationInfo getLocation(boolean isLastKnowPos) {
        if (isLastKnowPos) {
            @SuppressLint("MissingPermission")
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                mLocation.setLatitude(location.getLatitude());
                mLocation.setLongitude(location.getLongitude());
            }
        }
        return mLocation;
    }

    public LocationInfo getLocation() {
        return getLocation(false);
    }


    public interface OnLocationListener {
        void onLocationChanged(LocationInfo location);

        void onStatusChanged(int status);
    }

    /**
     * Holds a single listener, replacing any earlier one; it returns this so calls can be chained.
     */
    public LocationHelper setOnLocationListener(OnLocationListener listener) {
        this.mOnLocationListener = listener;
        return this;
    }

    /**
     * Check-then-create is not synchronized, so the same-instance guarantee holds only when it is
     * called from one thread.
     */
    public static LocationHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new LocationHelper(context);
        }
        return _instance;
    }
}
