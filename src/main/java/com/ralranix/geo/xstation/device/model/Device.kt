/*
 * Wraps an untyped device object together with an integer type code, such as a Type value.
 */
package com.ralranix.geo.xstation.device.model

class Device(override val deviceType: Int, override val device: Any): IDevice{

    enum class Type(val type: Int) {
        RTK_BLUETOOTH(1),
        RTK_MESH(2),
    }
}
