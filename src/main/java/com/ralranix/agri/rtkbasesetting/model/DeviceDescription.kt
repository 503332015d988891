/*
 * A mutable holder; both fields start null, and nothing checks or normalises them.
 */
package com.ralranix.agri.rtkbasesetting.model

/**
 * Name and address of a base station found over a transport (Bluetooth or the mesh accessory),
 * shown in the connection list.
 */
class DeviceDescription {
    var name: String? = null
    var address: String? = null
}
