/*
 * Base for map overlays that subclasses draw in onDraw and gate with canDraw.
 */
package com.ralranix.geomatics.map.utils

import android.graphics.Canvas

import org.osmdroid.views.MapView

abstract class MapDrawing {
   abstract fun onDraw(canvas: Canvas, mapView: MapView)
    protected abstract fun canDraw(): Boolean
}
