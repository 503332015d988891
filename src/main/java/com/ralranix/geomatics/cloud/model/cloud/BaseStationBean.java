/*
 * Base station record: station ID, a UTC time value, and latitude, longitude and altitude.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class BaseStationBean {
    public long utc;
    public String station_id;
    public double lat;
    public double lng;
    public double alt;
}
