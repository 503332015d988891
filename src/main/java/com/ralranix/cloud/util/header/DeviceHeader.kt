/*
 * Builds the Device request header, either from a raw value or from app and OS versions.
 */
package com.ralranix.cloud.util.header

class DeviceHeader(value: String) : BaseHeader(name = "Device", value = value) {

    /**
     * 示例：APP=Sample;OS=BULD
     */
    constructor(appVersion: String, osVersion: String) : this(value = "APP=$appVersion;OS=$osVersion")
}
