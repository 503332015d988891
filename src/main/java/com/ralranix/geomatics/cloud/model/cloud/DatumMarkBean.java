/*
 * Datum mark: number, address, and latitude, longitude and altitude, returned by the nearby
 * search.
 */
package com.ralranix.geomatics.cloud.model.cloud;

/**
 * 标靶信息
 */
public class DatumMarkBean {
    public String no;
    public String address;
    public double lat;
    public double lng;
    public double alt;
}
