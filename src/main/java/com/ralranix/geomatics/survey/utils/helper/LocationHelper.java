/*
 * Tracks the device's GPS position by registering itself for location updates and for satellite
 * status, and keeps the latest fix and satellite counts in one shared LocationInfo.
 * startLocation() and stopLocation() add and remove both registrations together. Location changes
 * update the shared object in place and pass that same instance to the optional
 * OnLocationListener. getInstance() returns a process-wide instance, and provider enable and
 * disable events keep the hasLocation flag current. The settings helpers either switch on
 * high-accuracy location mode or open the system location settings screen.
 */
package com.ralranix.geomatics.survey.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Iterator;

public class LocationHelper implements LocationListener {
    /**
     * The first getInstance() call creates this instance; later calls return it and ignore the
     * context they pass.
     */
    private static LocationHelper _instance;
    private LocationManager mLocationManager;

    private OnLocationListener mOnLocationListener;

    /**
     * Reflects whether the GPS provider is enabled, not whether a fix has been received.
     */
    private boolean mHasLocation;

    private LocationInfo mLocation = new LocationInfo();


    public LocationHelper(Context context) {
        mLocationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static LocationHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new LocationHelper(context);
        }
        return _instance;
    }


    public void enableLocationProvider(Context context) {
        boolean isEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isEnabled) {
            // Writing this secure setting requires the WRITE_SECURE_SETTINGS permission, which
            // ordinary apps are not granted.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
    }


    public void openLocationSetting(Activity activity) {
        activity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    public boolean isSupportLocation() {
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public void startLocation() {
        if (mLocationManager != null) {
            mHasLocation = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Requests GPS updates with a 1000 ms minimum interval and a 1 m minimum distance
            // between updates.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            mLocationManager.addGpsStatusListener(mGpsStatusListener);
        }
    }


    public void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(LocationHelper.this);
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        }
        // Reset here; startLocation() or onProviderEnabled sets it again.
        mHasLocation = false;
    }

    public boolean hasLocation() {
        return mHasLocation;
    }

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);//取当前状态
                int maxSatellites = gpsStatus.getMaxSatellites();
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                int count = 0;
                int numSatelliteList = 0;
                // Counts the satellites used in the fix and all satellites listed. The loop stops
                // once the used count passes maxSatellites; for example, with maxSatellites 3 it
                // ends after the fourth used satellite.
                while (iters.hasNext() && count <= maxSatellites) {
                    GpsSatellite gpsSatellite = iters.next();
                    boolean usedInFix = gpsSatellite.usedInFix();
                    if (usedInFix) {
                        count++;
                    }
                    numSatelliteList++;

                }
                mLocation.setSatellites(count);
                mLocation.setSatellitesInViews(numSatelliteList);
            }
        }
    };

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the three standard provider statuses are forwarded, and their values match the
        // status constants in LocationInfo.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE || status == LocationProvider.AVAILABLE) {
            if (mOnLocationListener != null) {
                mOnLocationListener.onStatusChanged(status);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        mHasLocation = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        mHasLocation = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The satellite counts keep whatever the status listener last set, so the object combines
        // data from both callbacks.
        mLocation.setAccuracy(location.getAccuracy());
        mLocation.setLatitude(location.getLatitude());
        mLocation.setLongitude(location.getLongitude());

        if (mOnLocationListener != null) {
            mOnLocationListener.onLocationChanged(mLocation);
        }
    }


    /**
     * 获取当前缓存的位置信息
     *
     * @return mLocation
     */

    public LocationInfo getLocation() {
        return getLocation(false);
    }


    /**
     * 获取最后知道的位置
     * 获取一次位置，可能存在误差！不准确
     *
     * @param keepLastKnownLocation 为 true 时用最后已知位置更新经纬度
     * @return mLocation
     */
    public LocationInfo getLocation(boolean keepLastKnownLocation) {
        // Only latitude and longitude are replaced; accuracy and satellite counts stay from the
        // last update. A null last-known location leaves everything unchanged.
        if (keepLastKnownLocation) {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                mLocation.setLatitude(location.getLatitude());
                mLocation.setLongitude(location.getLongitude());
            }
        }
        return mLocation;
    }


    /**
     * Only one listener is kept: setting another replaces it, and setting null stops the
     * callbacks.
     */
    public LocationHelper setOnLocationListener(OnLocationListener locationListener) {
        this.mOnLocationListener = locationListener;
        return this;
    }

    public interface OnLocationListener {
        void onLocationChanged(LocationInfo location);

        /**
         * 定位服务状态回调
         * OUT_OF_SERVICE(0)
         * TEMPORARILY_UNAVAILABLE(1)
         * AVAILABLE(2)
         *
         * @param status 定位服务状态
         */
        void onStatusChanged(int status);

    }
}
