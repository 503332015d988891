/*
 * Immutable latitude and longitude pair, each defaulting to 0.0.
 */
package com.ralranix.cloud.gis.model

class DSMLocationBody(
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
