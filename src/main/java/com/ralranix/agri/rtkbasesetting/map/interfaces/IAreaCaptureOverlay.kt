/*
 * Overlay exposing a nullable projection and a rectangle whose four corners feed an area
 * computation. RectangleData keeps its corners in a list in ring order, and compute() stores the
 * area of that list in areaSize; the distance and formatting helpers work on any point list.
 */
package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.tool.IMapData
import com.dorravia.support.geo.GeoMath
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

interface IAreaCaptureOverlay : IMapOverlay {
    var projection: IMapProjection?
    var data: RectangleData

    open class RectangleData: IMapData {
        val leftTop: ILatLng = LatLng()
        val rightTop: ILatLng = LatLng()
        val rightBottom: ILatLng = LatLng()
        val leftBottom: ILatLng = LatLng()
        var areaSize = 0.0
            private set
        /**
         * The list holds the same corner objects, so changes made to those objects show up here;
         * areaSize is refreshed only by compute().
         */
        val points = arrayListOf(
            leftTop,
            rightTop,
            rightBottom,
            leftBottom
        )

        override fun compute() {
            areaSize = computeAreaSize(points)
        }

        override fun computeAreaSize(points: List<ILatLng>):Double {
            // Returns 0.0 for an empty list, since points[0] would otherwise throw.
            if(points.isEmpty())return 0.0
            val projection = SimpleProjection(points[0])
            return GeoMath.getAreaSize(projection, points)
        }

        override fun computeDistance(points: List<ILatLng>): Double {
            if(points.isEmpty())return 0.0
            val projection = SimpleProjection(points[0])
            return GeoMath.getDistances(projection, points)
        }

        override fun formatAreaSize(areaSize: Double):String {
            return areaSize.toString()
        }
        override fun formatDistance(distance: Double): String {
            return distance.toString()
        }

    }

}
