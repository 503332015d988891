/*
 * Converts GCJ-02 positions back to WGS-84 by iterating on the forward offset. delta evaluates the
 * GCJ-02 shift at a WGS-84 guess, using the polynomial-and-sine series transformLat and
 * transformLng. gcj02ToWgs84 subtracts that shift from the original point until the guess stops
 * moving. outOfChina skips all of this for points outside a bounding rectangle.
 */
package com.ralranix.agri.location

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Conversion between the GCJ-02 coordinates reported by the AMap location SDK inside mainland
 * China and WGS-84. Points outside China are not shifted by GCJ-02 and pass through unchanged.
 */
object JZLocationConverter {

    /**
     * Immutable coordinate pair, separate from other LatLng types, used for this converter's input
     * and output.
     */
    class LatLng(val latitude: Double, val longitude: Double)

    /** Krasovsky 1940 ellipsoid, as used by GCJ-02. */
    private const val A = 6378245.0
    /**
     * The first eccentricity squared of that ellipsoid, used in the radius-of-curvature terms of
     * delta.
     */
    private const val EE = 0.00669342162296594323

    /**
     * Inverts the GCJ-02 shift by fixed-point iteration; after a few rounds the error is well below a
     * millimetre.
     */
    @JvmStatic
    fun gcj02ToWgs84(location: LatLng): LatLng {
        if (outOfChina(location.latitude, location.longitude)) {
            // Returns the same object it received, not a copy.
            return location
        }
        var lat = location.latitude
        var lng = location.longitude
        // Solves wgs = gcj - delta(wgs). Starting from the GCJ-02 point, each round recomputes the
        // shift at the current guess. It stops after 10 rounds, or once both coordinates move less
        // than 1e-10 degrees, and keeps the last values computed.
        for (i in 0 until 10) {
            val d = delta(lat, lng)
            val nextLat = location.latitude - d[0]
            val nextLng = location.longitude - d[1]
            val done = abs(nextLat - lat) < 1e-10 && abs(nextLng - lng) < 1e-10
            lat = nextLat
            lng = nextLng
            if (done) break
        }
        return LatLng(lat, lng)
    }

    private fun outOfChina(lat: Double, lng: Double): Boolean {
        // The test is a rectangle, so any point inside it is treated as shifted, even one outside
        // the country.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271
    }

    /** The GCJ-02 offset (degrees of latitude, longitude) at a WGS-84 point. */
    private fun delta(lat: Double, lng: Double): DoubleArray {
        // Both series take their offsets from 105° E, 35° N.
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // Dividing by the meridian radius of curvature a(1 - e²)/(1 - e² sin²φ)^(3/2), in metres
        // per radian, turns the series value into degrees of latitude.
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        // This uses the radius of the parallel, N cos φ with N = a/sqrt(1 - e² sin²φ), to give
        // degrees of longitude.
        dLng = dLng * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(dLat, dLng)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
