/*
 * Samples photo spots along a route at a fixed spacing and builds the waypoints for them.
 * getPhotoSpotWayPoints projects the route's waypoints into a planar frame anchored at the first
 * waypoint and chains them into an android Path. A PathMeasure then walks the path in vtStep
 * increments, converting each sampled position back to latitude and longitude through the same
 * projection. The final original waypoint is then appended. addFlightWayPoints instead surrounds
 * each existing waypoint with two plain flight waypoints at a given height.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Path
import android.graphics.PathMeasure

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import timber.log.Timber

object PhotoSpotUtils {

    /**
     * The route needs at least one waypoint, since index 0 is read unguarded. Example: a path 100
     * units long with vtStep 30 yields samples at 0, 30, 60 and 90 plus the tail, five points in
     * all. With a single waypoint the length is 0, so the result is just that waypoint.
     */
    fun getPhotoSpotWayPoints(route:Route):List<WayPoint>{
        val result = mutableListOf<WayPoint>()
        val waypoints = route.waypoints
        //获取拍照间距
        val vtStep = route.config.vtStep.toFloat()
        //定义线
        val path = Path()
        //获取头节点
        val headNode = waypoints[0]

        // Appended after the loop so the route ends exactly on its last waypoint; the last sample
        // usually falls short of it.
        val tailNodes = waypoints[waypoints.size - 1]
        // The same projection instance is used both ways, so sampled planar positions map back
        // into the frame they were built in.
        val projection = SimpleProjection(LatLng(headNode.latitude,headNode.longitude))
        with(projection.GeoPoint2Point(headNode)){
            path.moveTo(x.toFloat(), y.toFloat())
        }

        // Starts at 1 because the head was already placed with moveTo.
        for (i in 1 until waypoints.size){
            val wayPoint = waypoints[i]
            with(projection.GeoPoint2Point(LatLng(wayPoint.latitude,wayPoint.longitude))){
                path.lineTo(x.toFloat(), y.toFloat())
            }
        }
        // forceClosed is false, so no closing segment back to the head is measured.
        val pathMeasure = PathMeasure(path, false)
        val totalLength = pathMeasure.length
        Timber.d("total length:$totalLength")
        var startLen = 0f
        val pos = FloatArray(2)
        val tan = FloatArray(2)

        // The strict comparison skips a sample at exactly totalLength, so it does not duplicate
        // the tail appended below.
        while (startLen <  totalLength){
            // getPosTan returns false when the path has no contour to measure; the loop stops
            // rather than adding garbage positions.
            if (!pathMeasure.getPosTan(startLen, pos, tan)) {
                break
            }
            //实际路线上的位置
            val actualPosition = projection.Point2GeoPoint(pos[0].toDouble(), pos[1].toDouble())
            result.add(buildWayPoint(route,actualPosition))
            startLen += vtStep
        }
        //加上最后一个点
        result.add(buildWayPoint(route,tailNodes))
        return result
    }

    /**
     * Example: numberOfPhotosPerPoint 2 gives param2 = 2 * 3 + 6 = 12. height_type is 0 when sonar
     * is enabled, otherwise 1.
     */
    private fun buildWayPoint(route:Route,point:ILatLng):WayPoint{
        return WayPoint().apply {
            this.route = route
            latitude = point.latitude
            longitude = point.longitude
            height = route.config.flightHeight
            if (route.sonarEnabled) {
                height_type = 0
            } else {
                height_type = 1
            }
            type = 8
            speed = route.config.speed
            head_type = 2
            param0 = 1
            param2 = route.numberOfPhotosPerPoint * 3 + 6
            param3 = 0
        }
    }

    /**
     * Unlike buildWayPoint, it uses type 1, takes the height from the caller and leaves the param
     * fields unset.
     */
    private fun buildFlightWayPoint(
        route: Route,
        point: ILatLng,
        height: Double
    ): WayPoint {
        return WayPoint().apply {
            this.route = route
            latitude = point.latitude
            longitude = point.longitude
            this.height = height
            if (route.sonarEnabled) {
                this.height_type = 0
            } else {
                this.height_type = 1
            }
            this.type = 1
            speed = route.config.speed
            this.head_type = 2
        }
    }

    /**
     * n waypoints give 3n entries. The original waypoint objects are reused, and the two points
     * around each one are built the same way at the same position.
     */
    fun addFlightWayPoints(height: Double, route: Route):MutableList<WayPoint>{
        val result = mutableListOf<WayPoint>()
        for (point in route.waypoints){
            val beforePoint = buildFlightWayPoint(route, LatLng(point.latitude, point.longitude), height)
            val afterPoint = buildFlightWayPoint(route,LatLng(point.latitude, point.longitude), height)
            result.add(beforePoint)
            result.add(point)
            result.add(afterPoint)
        }
        return result
    }
}
