/*
 * Extra drawing on an osmdroid map view, which canDraw can switch off.
 */
package com.ralranix.geomatics.map.decorator

import android.graphics.Canvas

import org.osmdroid.views.MapView

interface OverlayDecorator {
    fun onDraw(canvas: Canvas, mapView: MapView)

    fun canDraw(): Boolean
}
