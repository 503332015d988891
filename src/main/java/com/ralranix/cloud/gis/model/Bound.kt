/*
 * Immutable point holding altitude, latitude and longitude as doubles.
 */
package com.ralranix.cloud.gis.model

data class Bound(
    val alt: Double,
    val lat: Double,
    val lng: Double
)
