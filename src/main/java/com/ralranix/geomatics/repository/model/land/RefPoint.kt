/*
 * Mutable latitude and longitude pair, the vertex type of RefLine.
 */
package com.ralranix.geomatics.repository.model.land

data class RefPoint(var lat: Double,
                    var lng: Double)
