/*
 * Fields keep the platform's snake_case names; unset numbers stay 0, online stays false and text
 * stays null.
 */
package com.ralranix.cloud.iot.model

/**
 * A device as the IoT platform knows it; only the fields asked for are filled in.
 */
class IotDeviceInfo {
    var device_id: String? = null
    var name: String? = null
    var type: Int = 0
    var online: Boolean = false
    var created_at: Long = 0
    var last_active_at: Long = 0
}
