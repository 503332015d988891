/*
 * Represents a latitude/longitude box as four raw edge values, stored exactly as given with no
 * ordering or clamping. Most derived values read the raw fields, so actualNorth and actualSouth
 * exist to order the latitudes when they were passed swapped. fromPoints builds a box from point
 * extremes, and increaseByScale and clone return new instances. getExternalRectangle grows the box
 * through a SimpleProjection, and the center handles a box whose east edge is numerically below
 * its west edge.
 */
package com.ralranix.agri.map.core.model

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.abs

/**
 * An axis-aligned latitude/longitude rectangle given by its north, east, south and west edges.
 */
class LatLngBounds {
    /**
     * north-south
     */
    private var mLatNorth = 0.0
    private var mLatSouth = 0.0

    /**
     * west-east
     */
    private var mLonWest = 0.0
    private var mLonEast = 0.0

    constructor()

    /**
     * Arguments run north, east, south, west, which is not the field declaration order. Mixing
     * them up silently builds a different box.
     */
    constructor(pLatNorth: Double, pLonEast: Double, pLatSouth: Double, pLonWest: Double) : this() {
        set(pLatNorth, pLonEast, pLatSouth, pLonWest)
    }

    /**
     * Returns minLon, maxLon, minLat, maxLat of the box grown by bufferSize on every side. The two
     * corners are projected to x/y points, offset by bufferSize in the projection's units, and
     * projected back. With bufferSize 0 it returns just the corners.
     */
    fun getExternalRectangle(bufferSize: Double = 0.0): List<Double> {
        // The projection is built from the south-west corner, and both corners below use ordered
        // latitudes via actualSouth/actualNorth.
        val simpleProjection = SimpleProjection(actualSouth, lonWest)
        val minPoint: IPoint = simpleProjection.GeoPoint2Point(LatLng(actualSouth, lonWest))
        val maxPoint = simpleProjection.GeoPoint2Point(LatLng(actualNorth, lonEast))
        val minGeoPoint: ILatLng = simpleProjection.Point2GeoPoint(minPoint.x - bufferSize, minPoint.y - bufferSize)
        val maxGeoPoint: ILatLng = simpleProjection.Point2GeoPoint(maxPoint.x + bufferSize, maxPoint.y + bufferSize)
        return arrayListOf<Double>(
            minGeoPoint.longitude,
            maxGeoPoint.longitude,
            minGeoPoint.latitude,
            maxGeoPoint.latitude
        )
    }

    /**
     * calculate the center of this bounding box
     * @return the center coord
     */
    val center: ILatLng get() = LatLng(this.centerLatitude, this.centerLongitude)

    /**
     * Plain average, so north 30 and south 20 give 25.
     */
    private val centerLatitude: Double get() = (mLatNorth + mLatSouth) / 2

    private val centerLongitude: Double get() = getCenterLongitude(this.mLonWest, this.mLonEast)

    /**
     * @param pWest 西面的经度
     * @param pEast 东面的经度
     * @return 中心经度
     */
    private fun getCenterLongitude(pWest: Double, pEast: Double): Double {
        //常规算法
        var point: Double = (pWest + pEast) / 2
        //左大右小，说明越过了180到-180
        if (pEast < pWest) {
            // Moves the plain average to the antimeridian side, because a numerically smaller east
            // means the box wraps past 180.
            point += 180
        }

        //如果角度小于-180那么通过+360转为正数
        while (point < -180)
            point += 360

        //如果角度大于180，那么就需要-360
        while (point > 180) {
            point -= 360
        }
        // 防止出现丧心病狂的情况
        point = point.coerceAtMost(180.0).coerceAtLeast(-180.0)
        return point
    }

    /**
     * Overwrites all four edges in place with no ordering or range checks, so callers holding this
     * instance see the change.
     */
    fun set(pLatNorth: Double, pLonEast: Double, pLatSouth: Double, pLonWest: Double) {

        this.mLatNorth = pLatNorth
        this.mLonEast = pLonEast
        this.mLatSouth = pLatSouth
        this.mLonWest = pLonWest
    }

    /**
     * The larger of the two stored latitudes, correct even if north and south were passed swapped;
     * actualSouth below is the smaller.
     */
    val actualNorth: Double get() = this.mLatNorth.coerceAtLeast(this.mLatSouth)

    val actualSouth: Double get() = this.mLatNorth.coerceAtMost(this.mLatSouth)


    /**
     * lonEast and lonWest are returned raw and are not reordered like the latitudes.
     */
    val lonEast: Double get() = this.mLonEast

    val lonWest: Double get() = this.mLonWest

    /**
     * @return in degree
     */
    val latitudeSpan: Double get() = abs(this.mLatNorth - this.mLatSouth)

    val longitudeSpan: Double get() = abs(this.mLonEast - this.mLonWest)

    fun contains(iLatLng: ILatLng): Boolean {
        return contains(iLatLng.latitude, iLatLng.longitude)
    }

    /**
     * The comparisons are strict, so a point lying exactly on an edge is not contained. With north
     * below south, no latitude satisfies both tests, so the result is false.
     */
    fun contains(aLatitude: Double, aLongitude: Double): Boolean {
        return aLatitude < this.mLatNorth && aLatitude > this.mLatSouth &&
                aLongitude < this.mLonEast && aLongitude > this.mLonWest
    }

    /**
     * The factor multiplies the full span around the center. 1.0 keeps the size, and 1.5 on a
     * latitude span of 10 centered at 25 gives north 32.5 and south 17.5.
     */
    fun increaseByScale(boundingBoxPaddingRelativeScale: Float): LatLngBounds {
        val center = this.center
        val latSpanHalf = boundingBoxPaddingRelativeScale * this.latitudeSpan / 2
        val lonSpanHalf = boundingBoxPaddingRelativeScale * this.longitudeSpan / 2
        return LatLngBounds(
            center.latitude + latSpanHalf,
            center.longitude + lonSpanHalf,
            center.latitude - latSpanHalf, center.longitude - lonSpanHalf
        )
    }

    /**
     * Returns a separate instance with the same raw edges, so a later set on either one does not
     * affect the other.
     */
    fun clone(): LatLngBounds {
        return LatLngBounds(this.mLatNorth, this.mLonEast, this.mLatSouth, this.mLonWest)
    }

    /**
     * Corners are listed clockwise from north-west: NW, NE, SE, SW.
     */
    val bound
        get(): ArrayList<ILatLng> {
            val north = this.mLatNorth
            val south = this.mLatSouth
            val east = this.mLonEast
            val west = this.mLonWest
            return arrayListOf(LatLng(north, west), LatLng(north, east), LatLng(south, east), LatLng(south, west))
        }

    override fun toString(): String {
        return "Bound(latNorth=$mLatNorth, latSouth=$mLatSouth, lngEast=$mLonEast, lngWest=$mLonWest)"
    }

    companion object {
        private const val MaxLatitude = 85.05112877980659

        private const val MinLatitude = -85.05112877980659

        private const val MinLongitude = -180.0

        private const val MaxLongitude = 180.0

        /**
         * The result follows the constructor order (north, east, south, west). An empty list
         * leaves the sentinels, so north is -MAX_VALUE and south is MAX_VALUE.
         */
        fun fromPoints(partialPolyLine: List<ILatLng>): LatLngBounds {
            // Each edge starts at the opposite extreme so the first point replaces all four. For
            // example, points (lat 10, lon 20) and (lat 30, lon 5) give north 30, south 10, east
            // 20, west 5.
            var south = Double.MAX_VALUE
            var west = Double.MAX_VALUE
            var north = -Double.MAX_VALUE
            var east = -Double.MAX_VALUE
            for (p in partialPolyLine) {
                val latitude = p.latitude
                val longtitude = p.longitude
                south = south.coerceAtMost(latitude)
                west = west.coerceAtMost(longtitude)
                north = north.coerceAtLeast(latitude)
                east = east.coerceAtLeast(longtitude)
            }
            return LatLngBounds(north, east, south, west)
        }
    }
}
