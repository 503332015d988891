/*
 * The status is kept in code rather than status, and defaults to 0 when missing, so only an
 * explicit 200 means data holds an address.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Reply of the "create task map view" call; data is the 3D map's web address when code is 200.
 */
class Map3DData {
    var code: Int = 0
    var message: String? = null
    var data: String? = null

    override fun toString(): String = "Map3DData(code=$code, message=$message, data=$data)"
}
