/*
 * Groups a map of RTCM strings with the dev_id and station_id it belongs to.
 */
package com.ralranix.geomatics.cloud.model.cloud

class RTCMData{
    var dev_id: String? = null
    var station_id: Long = 0
    var rtcm: HashMap<String,String>?=null

    override fun toString(): String {
        return "{dev_id='$dev_id', station_id=$station_id, rtcm=$rtcm}"
    }
}
