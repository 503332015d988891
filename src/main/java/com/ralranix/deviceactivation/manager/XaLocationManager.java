/*
 * Tracks the device's newest location and turns it into a street address. getInstance creates one
 * shared object from the first Context passed in. onStart registers a single listener for GPS and
 * network updates, and that listener keeps only the latest location. getAddress reverse-geocodes
 * the stored location, and onDestroy unregisters the listener. getAddress returns null until
 * onStart has run and at least one location has arrived.
 */
package com.ralranix.deviceactivation.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.Locale;

public class XaLocationManager {
    /**
     * Created lazily by getInstance; contexts passed on later calls are ignored.
     */
    public static XaLocationManager xaLocationManager;
    private Context mContext;
    private LocationManager locationManager;
    /**
     * Written only by onLocationChanged and read by getAddress; holds the newest non-null
     * location.
     */
    private Location mLocation;

    public static XaLocationManager getInstance(Context context) {
        if (xaLocationManager == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (XaLocationManager.class) {
                if (xaLocationManager == null) {
                    xaLocationManager = new XaLocationManager(context);
                }
            }
        }
        return xaLocationManager;
    }

    private XaLocationManager(Context context) {
        mContext = context;
    }

    /**
     * 监听地理位置变化，开启监听
     */
    public void onStart() {
        //1.获取位置管理器
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        //2.判断GPS和NetWork位置提供器是否开启
        boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Both provider flags are only logged; updates are requested below whether or not either
        // provider is on.
        boolean netWorkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LogUtils.d("${locationManager} $gpsIsOpen" + gpsIsOpen + netWorkOpen);

        // 判断sdk版本是否需要动态申请位置权限
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, both fine and coarse permissions must be granted; if either is missing,
            // no updates are requested and the only sign is a log line.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 有定位权限的操作
                LogUtils.d("有权限");
                // Requests updates at most every 3000 ms and after at least 1 m of movement, from
                // both providers into the same listener, so mLocation holds whichever provider
                // reported last; without a Looper argument, the calling thread must have a Looper.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1.0F, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
            } else {
                // 没有定位权限的操作
                LogUtils.d("没有获取权限");
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
        }
    }

    /**
     * 逆地址解析经纬度，获取地址
     */
    public Address getAddress() {
        List<Address> addressList = null;
        try {
            if (mLocation != null) {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                // Asks for at most one address, and the call blocks the caller's thread until it
                // returns.
                addressList = geocoder.getFromLocation(
                        mLocation.getLatitude(),
                        mLocation.getLongitude(),
                        1);
                LogUtils.d("获取地址信息：" + addressList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any geocoder failure gives null, the same result as having no location.
            return null;
        }
        // Null when there is no location or the list is null or empty; otherwise the single
        // address.
        return addressList != null && addressList.size() > 0 ? addressList.get(0) : null;
    }

    /**
     * 设置位置监听器
     */
    public LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d("onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Provider被enable时触发此函数，比如GPS被打开
            LogUtils.d("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider被disable时触发此函数，比如GPS被关闭
            LogUtils.d("onProviderDisabled" + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Location发生变化时，保存最新位置
            if(location != null) {
                // Overwritten on each update, so only the latest location is kept.
                mLocation = location;
                LogUtils.d("监视地理位置变化-经纬度：" + location.getLongitude() + "   " + location.getLatitude());
            }
        }
    };

    public void onDestroy() {
        // The null check covers onDestroy being called before onStart; removing the listener stops
        // updates from both providers.
        if (locationManager != null) {
            //注销监听事件
            locationManager.removeUpdates(locationListener);
        }
    }
}
