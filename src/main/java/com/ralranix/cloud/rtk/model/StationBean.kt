/*
 * Holds a station's position, timestamp, identity, signal strength, work mode and fix mode.
 */
package com.ralranix.cloud.rtk.model

class StationBean {
    var alt = 0.0
    var description: String? = null
    var dev_id: String? = null
    var lat = 0.0
    var lng = 0.0
    var name: String? = null
    var sim_rssi = 0
    var station_id = 0
    var work_mode = 0
    var utc: Long = 0
    var fix_mode = 0
}
