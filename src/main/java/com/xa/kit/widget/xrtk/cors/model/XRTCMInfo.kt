package com.xa.kit.widget.xrtk.cors.model

/**
 * Parameters of one cloud RTCM request: the reference station id and the rover position (degrees).
 */
class XRTCMInfo(val id: Long, val lat: Double, val lng: Double) {
    constructor(id: Int, lat: Double, lng: Double) : this(id.toLong(), lat, lng)
}
