/*
 * Gson target for the remote station info response, covering position, satellites, voltage, SIM
 * and error state. Field names must equal the JSON keys, and toString exists only for logging.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo.model;

public class RTKStationInfo {
    public int station_id;
    public String name;
    public double longitude;
    public double latitude;
    public double altitude;
    public int satellite_number;
    public int voltage;
    public int sim_state;
    public int sim_rssi;
    /**
     * erro_code and coolect_type are spelled as the keys they bind to. Renaming either would leave
     * it at zero.
     */
    public int erro_code;
    public int coolect_type;

    @Override
    public String toString() {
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
