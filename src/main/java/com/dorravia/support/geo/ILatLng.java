/*
 * Mutable geographic point whose latitude and longitude are read and written separately.
 */
package com.dorravia.support.geo;

/**
 * 代表在地理位置上的点
 */
public interface ILatLng {

     double getLatitude();

     void setLatitude(double latitude);

     double getLongitude();

     void setLongitude(double longitude);
}
