package com.ralranix.geomatics.cloud.header

/**
 * Sends a fixed Device header; the secondary constructor builds "ID=..;APP=..;OS=..".
 */
class DeviceHeader(value: String) : StaticHeader("Device", value) {

    /**
     *
     * ID: Unique ID of the client on the Android / IOS
     * APP : current version of the App
     * OS: system version of the mobile phone
     */
    constructor(deviceId: String, appVersion: String, osVersion: String)
            : this("ID=${deviceId};APP=${appVersion};OS=${osVersion}")
}
