/*
 * Plain data holder for a station status report: station id, name, position, satellite count,
 * voltage, SIM state and signal, plus erro_code and coolect_type values.
 */
package com.ralranix.agri.rtkbasesetting.repo.model;

public class RTKStationInfo {
    public int coolect_type;
    public int station_id;
    public String name;
    public double longitude;
    public double latitude;
    public double altitude;
    public int satellite_number;
    public int voltage;
    public int sim_state;
    public int sim_rssi;
    public int erro_code;

    @Override
    public String toString() {
        // coolect_type is printed last, not in declaration order, so logged output does not mirror
        // the field layout.
        return "{" +
                "station_id=" + station_id +
                "name=" + name +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", satellite_number=" + satellite_number +
                ", voltage=" + voltage +
                ", sim_state=" + sim_state +
                ", sim_rssi=" + sim_rssi +
                ", erro_code=" + erro_code +
                ", coolect_type=" + coolect_type +
                '}';
    }
}
