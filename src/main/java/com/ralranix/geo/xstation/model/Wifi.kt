package com.ralranix.geo.xstation.model

/**
 * A wireless network the XStation can see; isRem marks one the station has saved (with its
 * password, when stored).
 */
data class Wifi(
    val ssid: String,
    val password: String?,
    val isRem: Boolean
)
