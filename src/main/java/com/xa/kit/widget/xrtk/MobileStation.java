/*
 * Plain holder for position, id, signal, distance and channel; nrf_channel defaults to -1.
 */
package com.xa.kit.widget.xrtk;

public class MobileStation {
    public double lat;
    public double lng;
    public double alt;
    public int station_id;
    public int rnf_rssi;
    //基站频道
    public int nrf_channel = -1;
    public double distance;
}
