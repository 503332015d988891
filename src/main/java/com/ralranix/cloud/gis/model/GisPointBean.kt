package com.ralranix.cloud.gis.model

/**
 * A point whose DSM elevation is asked for; id ties the answer back to the point.
 */
data class GisPointBean(
    var id: Int,
    var lat: Double,
    var lng: Double,
)
