/*
 * Contract for drawing onto a Canvas, with map centre, zoom level and metres-to-pixels conversion
 * supplied through a nullable MapProvider.
 */
package com.ralranix.geomatics.survey.map.interfaces

import android.graphics.Canvas
import android.graphics.Point

/**
 * 地图视野绘制接口
 */
interface IMapSightDrawing {

    var mapProvider: MapProvider?

    fun draw(canvas: Canvas)

    interface MapProvider {
        val mapCenter: Point
        val zoomLevel: Double
        fun metersToPixels(meters: Float): Float
    }
}
