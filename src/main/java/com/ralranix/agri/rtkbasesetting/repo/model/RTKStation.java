/*
 * Plain data holder for one station: name, device and station ids, a work_mode and fix_mod value,
 * lng/lat/alt position, a utc value and sim_rssi. Its public fields are read and written directly,
 * and toString prints every field in declaration order.
 */
package com.ralranix.agri.rtkbasesetting.repo.model;

public class RTKStation {
    public String name;
    public String dev_id;
    public int station_id;
    public int work_mode;
    public double lng;
    public double lat;
    public double alt;
    public long utc;
    public int fix_mod;
    public int sim_rssi;

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", dev_id='" + dev_id + '\'' +
                ", station_id=" + station_id +
                ", work_mode=" + work_mode +
                ", lng=" + lng +
                ", lat=" + lat +
                ", alt=" + alt +
                ", utc=" + utc +
                ", fix_mod=" + fix_mod +
                ", sim_rssi=" + sim_rssi +
                '}';
    }
}
