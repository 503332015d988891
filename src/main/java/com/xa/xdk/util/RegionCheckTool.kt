/*
 * Builds JTS polygons from lists of lat/lng points and tests points, two-point segments, line
 * strings and other polygons against them. Every check first turns the source list into a closed
 * ring through createRegion, with longitude as x and latitude as y, then asks one JTS predicate.
 * The outside checks combine the matching contains and intersects checks. One GeometryFactory is
 * shared by all calls, and the object keeps no other state.
 */
package com.xa.xdk.util

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.Polygon
import com.dorravia.support.geo.ILatLng

object RegionCheckTool {
    /**
     * Single factory shared by every check, so all geometries compared here come from it.
     */
    private val factory = GeometryFactory()

    /**
     * Null input throws RuntimeException and fewer than three points throws IllegalStateException;
     * otherwise the list becomes a polygon shell with no holes. For points A, B, C the array
     * becomes A, B, C, A, the four coordinates a closed JTS ring needs, even if the input already
     * ends with its first point.
     */
    fun createRegion(regions: List<ILatLng>?): Geometry {
        if (regions == null) {
            throw RuntimeException("regions was null")
        } else {
            if (regions.size < 3) {
                throw IllegalStateException("regions size was last than 3")
            } else {
                // The ring is closed by repeating the first point at the end
                val coordinates = kotlin.arrayOfNulls<Coordinate>(regions.size + 1)
                for (i in 0 until coordinates.size) {
                    coordinates.also {
                        it[i] = if (i < regions.size) {
                            // x is longitude and y is latitude, the same order every other method
                            // here uses.
                            Coordinate(regions[i].longitude, regions[i].latitude)
                        } else {
                            Coordinate(regions[0].longitude, regions[0].latitude)
                        }
                    }
                }
                val plg: Polygon = factory.createPolygon(coordinates)
                val geometry = factory.createGeometry(plg)
                return geometry
            }
        }
    }

    /**
     * within is false for a point lying exactly on the polygon edge, so only strictly interior
     * points pass.
     */
    fun containsPointCheck(sourceRegions: List<ILatLng>?, targetLatLng: ILatLng): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val pt = Coordinate(targetLatLng.longitude, targetLatLng.latitude)
        val ptObj = factory.createPoint(pt)
        return ptObj.within(srcRegion)
    }

    /**
     * JTS contains holds when no point of the target lies outside the source and their interiors
     * meet, so a target sharing an edge from the inside still passes.
     */
    fun containsRegionCheck(sourceRegions: List<ILatLng>?, targetRegions: List<ILatLng>): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val targetRegion = createRegion(targetRegions)
        return srcRegion.contains(targetRegion)
    }

    /**
     * The whole segment must lie inside, so a segment whose two ends are inside can still fail if
     * it crosses a concave part of the region.
     */
    fun containsPathCheck(sourceRegions: List<ILatLng>?, startPoint: ILatLng, endPoint: ILatLng): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val pt = arrayOfNulls<Coordinate>(2)
        pt[0] = Coordinate(startPoint.longitude, startPoint.latitude)
        pt[1] = Coordinate(endPoint.longitude, endPoint.latitude)
        val ptObj = factory.createLineString(pt)
        return srcRegion.contains(ptObj)
    }

    fun containsPathsCheck(sourceRegions: List<ILatLng>?, lineStrings: List<LineString>): Boolean {
        val srcRegion = createRegion(sourceRegions)
        // Starting false makes an empty lineStrings list return false; otherwise the loop stops at
        // the first line not contained, and the result is true only when every line is contained.
        var contains = false
        for (line in lineStrings) {
            contains = srcRegion.contains(line)
            if (!contains) {
                break
            }
        }
        return contains
    }

    fun insertPointCheck(sourceRegions: List<ILatLng>?, targetLatLng: ILatLng): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val pt = Coordinate(targetLatLng.longitude, targetLatLng.latitude)
        val ptObj = factory.createPoint(pt)
        // Unlike containsPointCheck, intersects also counts a point on the boundary, so an edge
        // point gives true here.
        return ptObj.intersects(srcRegion)
    }

    fun insertRegionCheck(sourceRegions: List<ILatLng>?, targetRegions: List<ILatLng>): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val targetRegion = createRegion(targetRegions)
        // True if the two polygons share any point, including edges that only touch or one polygon
        // lying inside the other.
        return targetRegion.intersects(srcRegion)
    }

    fun insertPathCheck(sourceRegions: List<ILatLng>?, startPoint: ILatLng, endPoint: ILatLng): Boolean {
        val srcRegion = createRegion(sourceRegions)
        val pt = arrayOfNulls<Coordinate>(2)
        pt[0] = Coordinate(startPoint.longitude, startPoint.latitude)
        pt[1] = Coordinate(endPoint.longitude, endPoint.latitude)
        val ptObj = factory.createLineString(pt)
        return srcRegion.intersects(ptObj)
    }

    fun outSidePointCheck(sourceRegions: List<ILatLng>?, targetLatLng: ILatLng): Boolean {
        // True only when the point is neither strictly inside nor touching the region, so a
        // boundary point is not outside.
        return !containsPointCheck(sourceRegions, targetLatLng) && !insertPointCheck(sourceRegions, targetLatLng)
    }

    fun outSideRegionCheck(sourceRegions: List<ILatLng>?, targetRegions: List<ILatLng>): Boolean {
        // A target that only touches the region's edge shares a point with it and so is not
        // outside.
        return !containsRegionCheck(sourceRegions, targetRegions) && !insertRegionCheck(sourceRegions, targetRegions)
    }

    fun outSidePathCheck(sourceRegions: List<ILatLng>?, startPoint: ILatLng, endPoint: ILatLng): Boolean {
        return !containsPathCheck(sourceRegions, startPoint, endPoint) && !insertPathCheck(
            sourceRegions,
            startPoint,
            endPoint
        )
    }
}
