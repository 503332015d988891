/*
 * Geographic point that also carries a mutable altitude value.
 */
package com.dorravia.support.geo;

/**
 * 代表在地理位置上的点和该点的高度
 */
public interface ILatLngAlt extends ILatLng {

    double getAltitude();

    void setAltitude(double altitude);
}
