/*
 * Holds a device's sn and dev_id; both stay null until set.
 */
package com.ralranix.geomatics.cloud.model.cloud

class Device {
    var sn: String? = null

    var dev_id: String? = null

}
