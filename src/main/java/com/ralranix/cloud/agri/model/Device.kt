/*
 * Holds a device's sn and dev_id, both mutable and null until set.
 */
package com.ralranix.cloud.agri.model

class Device {
    var sn: String? = null
    var dev_id: String? = null
}
