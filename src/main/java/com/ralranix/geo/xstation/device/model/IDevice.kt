/*
 * Contract for device wrappers: an integer type code plus an untyped device object.
 */
package com.ralranix.geo.xstation.device.model

interface IDevice {
    val deviceType: Int

    val device : Any
}
