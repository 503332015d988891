/*
 * Fixed Device header; the two-argument form builds values such as APP=1.0;OS=11.
 */
package com.ralranix.deviceactivation.network.header

class DeviceHeader(value: String) : StaticHeader("Device", value) {
    constructor(appVersion: String, osVersion: String)
            : this("APP=${appVersion};OS=${osVersion}")
}
