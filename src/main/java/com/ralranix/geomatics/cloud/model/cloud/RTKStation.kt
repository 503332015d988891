/*
 * A mutable record of one RTK station's mode, position, time, fix mode and signal; every field
 * defaults to zero or an empty string, never null.
 */
package com.ralranix.geomatics.cloud.model.cloud

class RTKStation {
    var station_id: Int = 0
    var work_mode: Int = 0
    var lng: Double = 0.0
    var lat: Double = 0.0
    var alt: Double = 0.0
    var utc:Long = 0L
    var fix_mod: Int = 0
    var sim_rssi: Int = 0
    var name: String = ""
    var dev_id: String = ""

    override fun toString(): String {
        // The name field is printed under the label cameraName.
        return "{cameraName='$name', dev_id='$dev_id', station_id=$station_id, " +
                "work_mode=$work_mode, lng=$lng, lat=$lat, alt=$alt, utc=$utc, " +
                "fix_mod=$fix_mod, sim_rssi=$sim_rssi}"
    }

}
