/*
 * Converts between latitude/longitude in degrees and Web Mercator x/y, with HALF_EARTH_PERIMETER
 * as the x reached at longitude 180.
 */
package com.ralranix.support.gis.util

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

object WebMercator {
    const val HALF_EARTH_PERIMETER = 20037508.34
    /**
     * Longitude 180 gives x 20037508.34. Latitude 0 gives tan(45°) = 1 and ln 1 = 0, so y is 0.
     * Latitudes near ±90 give very large y.
     */
    fun latLng2Mercator(latLng: ILatLng): IPoint = Point(
        latLng.longitude * HALF_EARTH_PERIMETER / 180,
        ln(tan((90 + latLng.latitude) * PI / 360)) / (PI / 180) * HALF_EARTH_PERIMETER / 180
    )

    /**
     * Inverts latLng2Mercator: y 0 gives 2·atan(1) − π/2 = 0, so latitude 0.
     */
    fun mercator2LatLng(mercatorPoint: IPoint): ILatLng = LatLng(
        latitude = (2 * atan(
            exp(
                mercatorPoint.y / HALF_EARTH_PERIMETER * 180 * PI / 180
            )
        ) - PI / 2) * (180 / PI),
        longitude = mercatorPoint.x / HALF_EARTH_PERIMETER * 180
    )
}
