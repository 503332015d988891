/*
 * Holds a latitude, longitude and altitude as mutable doubles, defaulting to zero.
 */
package com.ralranix.agri.rtkbasesetting.model

data class LocationData(var lat:Double = 0.0, var lng:Double = 0.0, var alt:Double = 0.0)
