/*
 * Holds two integers, online and offline, as an immutable value pair.
 */
package com.ralranix.geomatics.survey.map.overlay.uav

data class UavIconData(val online: Int, val offline: Int)
