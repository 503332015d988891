/*
 * Registers with osmdroid as an overlay and with the map core as a foreground overlay, preparing a
 * red anti-aliased 4-pixel stroke paint at construction. Visibility reads and writes osmdroid's
 * enabled flag. The foreground hook only tests whether the map's view is an osmdroid MapView, and
 * the osmdroid draw, invalidate, dispose and remove hooks have empty bodies.
 */
package com.ralranix.geomatics.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.geomatics.map.interfaces.ICrossOverlay
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

class  CrossOverlay( ):Overlay(),ICrossOverlay, IMapForegroundOverlay {

    /**
     * Starts as an empty string; no fixed identifier is assigned here.
     */
    override var id: String = ""
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        paint.color = 0xffff0000.toInt()
    }

    /**
     * Backed by osmdroid's isEnabled, so hiding also stops the MapView from drawing this overlay.
     */
    override var isVisible: Boolean
        get() {
            return this.isEnabled
        }
        set(visible) {
            this.isEnabled = visible
        }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val isMapView = map.view is MapView
    }

    override fun dispose() {

    }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {

    }

    override fun invalidate() {

    }

    override fun remove() {

    }

}
