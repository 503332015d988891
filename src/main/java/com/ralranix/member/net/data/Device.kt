/*
 * Device record holding a serial number and device id, both nullable.
 */
package com.ralranix.member.net.data

class Device {
    var sn: String? = null
    var dev_id: String? = null
}
