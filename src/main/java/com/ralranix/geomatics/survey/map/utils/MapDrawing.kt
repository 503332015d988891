/*
 * Contract for map drawings: onDraw paints onto a map canvas, and subclasses implement canDraw.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas

import org.osmdroid.views.MapView

abstract class MapDrawing{
    abstract fun onDraw(canvas: Canvas, mapView: MapView)

    protected abstract fun canDraw():Boolean
}
