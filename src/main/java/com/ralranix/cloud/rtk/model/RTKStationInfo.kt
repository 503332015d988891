/*
 * Describes a station as a user sees it: position, satellite count, power and SIM readings, error
 * code, collection mode, online flag, status and work mode.
 */
package com.ralranix.cloud.rtk.model

/***
 * 不同用户点选的同一台基站，其dev_id必然相同
 * 同一用户dev_id和station_id必然一一对应
 * */
class RTKStationInfo {
    /***
     * local station_id not mobile station id, it equals [dev_id]
     * */
    var station_id: Int = 0
    var name: String = ""
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var altitude: Double = 0.0
    var satellite_number: Int = 0
    /**
     * voltage, sim_state and sim_rssi are typed as Int from their 0 initializers.
     */
    var voltage = 0
    var sim_state = 0
    var sim_rssi = 0
    var erro_code = 0
    var coolect_type: Int = 0
    /**
     * online is a Boolean kept apart from the numeric status field, and nothing here keeps the two
     * in step.
     */
    var online: Boolean = false
    var dev_id: String = ""
    var sharecode: String? = null

    /**
     * @see RtkLoginRegisterManager.RTK_STATION_STATUS_UNKNOWN 0
     * @see RtkLoginRegisterManager.RTK_STATION_STATUS_ON_LINE 1
     * */
    var status: Int = 0

    /***
     * @see RtkLoginRegisterManager.RTK_WORK_MODE_BASE 0
     * @see RtkLoginRegisterManager.RTK_WORK_MODE_MOBILE 1
     * */
    var work_mode: Int = 0

    /**
     * sharecode is the only field left out of the printed text.
     */
    override fun toString(): String {
        return "RTKStationInfo(station_id=$station_id, name='$name', longitude=$longitude, latitude=$latitude, altitude=$altitude, satellite_number=$satellite_number, voltage=$voltage, sim_state=$sim_state, sim_rssi=$sim_rssi, erro_code=$erro_code, coolect_type=$coolect_type, online=$online, dev_id='$dev_id', status=$status, work_mode=$work_mode)"
    }
}
