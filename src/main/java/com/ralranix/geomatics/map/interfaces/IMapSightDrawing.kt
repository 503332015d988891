/*
 * Declares a drawer of canvas marks whose scale, centre point and zoom level come from a settable,
 * nullable MapProvider rather than from the map itself.
 */
package com.ralranix.geomatics.map.interfaces

import android.graphics.Canvas
import android.graphics.Point

/**
 * Purpose：绘制简单的地图标记，如位置，方向等
 * **/
interface IMapSightDrawing {

    var mapProvider: MapProvider?
    fun draw(canvas: Canvas?)

    interface MapProvider {
        fun metersToPixels(meters: Float): Float
        fun getMapCenter(): Point?
        fun getZoomLevel(): Double
    }

}
