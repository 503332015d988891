/*
 * Converts between degrees and spherical Mercator meters and gives the tile resolution per zoom
 * level; latitude uses the Mercator log-tangent formula, and longitude uses a fixed
 * meters-per-degree scale.
 */
package com.ralranix.geomatics.data.utils

import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

object MapUtils {
    const val initialResolution = 156543.03392804062
    const val originShift = 2 * Math.PI * 6378137 / 2.0
    const val titleSize = 256
    const val RAD_PER_DEGREE = Math.PI / 180
    const val DEGREE_PER_METER = 360.0 / (2 * Math.PI * 6378137.0) //每米多少个经度
    const val HALF_PI = 0.5 * Math.PI
    const val METER_PER_DEGREE = 40075016.68557849 / 360.0 //每经度多少米
    const val HALF_RAD_PER_DEGREE = RAD_PER_DEGREE / 2

    /**
     * Each zoom level halves the meters per pixel, so zoom 1 gives half of initialResolution.
     */
    private fun resolution(zoom: Int): Double {
        return initialResolution / 2.0.pow(zoom)

    }

    /**
     * Inverse of lat2Meter: 0 meters gives latitude 0, just as lat2Meter(0) = ln(tan 45°) = 0.
     */
    fun meters2Lat(my: Double): Double {
        return 180 / Math.PI * (2 * atan(exp(my * DEGREE_PER_METER * RAD_PER_DEGREE)) - HALF_PI)

    }

    fun lat2Meter(lat: Double): Double {
        return ln(tan((90 + lat) * HALF_RAD_PER_DEGREE)) / RAD_PER_DEGREE * METER_PER_DEGREE

    }

    /**
     * Pixel 0 maps to -originShift.
     */
    fun pixels2Meters(p: Int, zoom: Int): Double {
        return p * resolution(zoom) - originShift

    }

    fun lon2Meter(lon: Double): Double {
        return lon * METER_PER_DEGREE
    }

    fun meters2Lon(mx: Double): Double {
        return mx * DEGREE_PER_METER
    }

}
