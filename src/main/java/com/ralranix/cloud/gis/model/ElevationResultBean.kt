/*
 * Holds status, message and the elevation list; the list starts empty, not null, and each entry
 * pairs an id with one elevation value.
 */
package com.ralranix.cloud.gis.model

/**
 * DSM elevation reply: one elevation per asked point or polygon, matched by id.
 */
class ElevationResultBean {
    /**
     * Negative on failure, as with DSMApiResult.
     */
    var status: Int = -1
    var message: String = ""
    var data: List<Elevation> = mutableListOf()

    class Elevation {
        var id: Int = 0
        var elevation: Double = 0.0
    }
}
