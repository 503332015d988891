/*
 * Three kinds of location source; LocationManager.type defaults to GPS.
 */
package com.ralranix.agri.location

enum class LocationType {
    GPS,AMAP,RTK
}
