/*
 * Last reported device position: a timestamp with latitude and longitude, returned by
 * getUavLastPoint.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class CsLastPoint {
    public long timestamp;
    public double lat;
    public double lng;
}
