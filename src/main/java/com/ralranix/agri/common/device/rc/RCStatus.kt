/*
 * Holds one status snapshot from the controller. Every field starts at zero, and RC.reset replaces
 * the whole object rather than clearing fields.
 */
package com.ralranix.agri.common.device.rc

class RCStatus {
    var link_status: Int = 0
    var spray_status: Int = 0
    var charge_status: Int = 0
    var heat_status: Int = 0
    var ultrasonic_status: Int = 0
    var control_status: Int = 0
    var radio_rssi: Int = 0
    var voice_level: Int = 0
    var battery_power: Int = 0
    var joystick_mode: Int = 0
    var heat_switch: Int = 0
    var temperature: Int = 0
    var updateAt: Long = 0

    var rc_linkkey = LongArray(2)
    var air_address = ByteArray(4)
}
