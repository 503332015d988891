/*
 * Carries a remote station's reported state: identity, satellite count, position, voltage, SIM
 * readings, error code and collection mode.
 */
package com.ralranix.cloud.rtk.model

class RemoteStationInfoBean {
    var name: String? = null
    var station_id = 0
    var satellite_number = 0
    var longitude = 0.0
    var latitude = 0.0
    var altitude = 0.0
    var voltage = 0
    var sim_state = 0
    var sim_rssi = 0
    var erro_code = 0
    var coolect_type = 0
    /**
     * Position is printed under the short labels lng, lat and alt, and a null name appears as
     * 'null' inside the quotes.
     */
    override fun toString(): String {
        return "RemoteStationInfoBean{" +
                "name='" + name + '\'' +
                ", station_id=" + station_id +
                ", satellite_number=" + satellite_number +
                ", lng=" + longitude +
                ", lat=" + latitude +
                ", alt=" + altitude +
                ", voltage=" + voltage +
                ", sim_state=" + sim_state +
                ", sim_rssi=" + sim_rssi +
                ", erro_code=" + erro_code +
                ", coolect_type=" + coolect_type +
                '}'
    }
}
