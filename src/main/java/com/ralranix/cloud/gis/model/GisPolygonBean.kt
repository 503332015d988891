/*
 * Pairs an integer id with polygon geometry kept as a string, and both fields can be reassigned.
 */
package com.ralranix.cloud.gis.model

data class GisPolygonBean(
    var id: Int,
    var geometry: String,
)
