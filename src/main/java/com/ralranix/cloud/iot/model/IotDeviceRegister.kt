package com.ralranix.cloud.iot.model

/**
 * Body of the IoT platform's "add device" call.
 */
data class IotDeviceRegister(
    val device_id: String,
    val name: String,
    val type: Int
)
