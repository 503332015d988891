/*
 * Plain longitude and latitude pair used for parcel and barrier outlines.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class LatLngBean {
    public double lng;
    public double lat;
}
