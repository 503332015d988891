/*
 * Immutable record of a device's identity, versions, Wi-Fi credentials, production and upgrade
 * times.
 */
package com.ralranix.cloud.gis.model

data class XStationDeviceInfoBean(
    val deviceId: String,
    val deviceStatus: Any,
    val produceDate: Long,
    val version: String,
    val wifiName: String,
    val wifiPw: String,
    val firmwareVer: String,
    val hardwareVer: String,
    val upgradeTime: Long,
)
