/*
 * Keeps the points marked with the measure tool and recomputes the enclosed area and the line
 * length after each added point. The getters therefore return cached values without doing work.
 * Points are only ever appended, in the order marked, and the format methods turn the cached
 * numbers into one-decimal label text.
 */
package com.ralranix.agri.map.osmdroid.tool

import com.dorravia.support.geo.GeoMath
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.ralranix.agri.common.utils.FloatFormat

/**
 * The points marked with the measure tool, in order, with the area of the polygon they enclose
 * and the length of the line through them (both kept up to date on every change).
 */
open class MeasureData : IMapData {

    private val points = ArrayList<ILatLng>()

    private var areaSize = 0.0

    private var distance = 0.0

    fun add(latitude: Double, longitude: Double) {
        // Each add stores a new LatLng and recomputes both values at once, so area and distance
        // never lag behind the points.
        points.add(LatLng(latitude, longitude))
        compute()
    }

    fun size(): Int = points.size

    fun get(index: Int): ILatLng = points[index]

    fun isEmpty(): Boolean = points.isEmpty()

    /** Square metres; 0 with fewer than three points. */
    fun getAreaSize(): Double = areaSize

    /** Metres along the marked line. */
    fun getDistance(): Double = distance

    override fun compute() {
        // Two points enclose no area, so the area stays 0 until a third point is added. The
        // distance counts from the second point on.
        areaSize = if (points.size > 2) computeAreaSize(points) else 0.0
        distance = computeDistance(points)
    }

    override fun computeAreaSize(points: List<ILatLng>): Double {
        if (points.isEmpty()) return 0.0
        // Planar area in a projection centred on the first point.
        return GeoMath.getAreaSize(SimpleProjection(points[0]), points)
    }

    override fun computeDistance(points: List<ILatLng>): Double {
        if (points.size < 2) return 0.0
        return GeoMath.getDistances(SimpleProjection(points[0]), points)
    }

    /** e.g. 1234.56 gives "1234.6㎡" */
    override fun formatAreaSize(areaSize: Double): String {
        return FloatFormat.f1(areaSize) + "㎡"
    }

    /** e.g. 12.345 gives "12.3m" */
    override fun formatDistance(distance: Double): String {
        return FloatFormat.f1(distance) + "m"
    }
}
