/*
 * Holds a station id and a device id; toString prints both, e.g. {station_id=5, dev_id=null}.
 */
package com.ralranix.cloud.rtk.model

/**
 * The station id the cloud lends to a base station (rent_station_id).
 */
class RTKRentStationId {
    var station_id: Int = 0
    var dev_id: String? = null

    override fun toString(): String {
        return "{station_id=$station_id, dev_id=$dev_id}"
    }
}
