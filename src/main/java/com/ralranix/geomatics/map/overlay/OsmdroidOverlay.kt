/*
 * Adapts osmdroid's Overlay to the app's IMapOverlay and IMapForegroundOverlay. The framework draw
 * callback skips hidden overlays and null canvases or map views. Otherwise it stores the
 * application context and hands the canvas, map view and projection to the abstract draw.
 * foregroundDraw and the lifecycle members are empty defaults for subclasses to override.
 */
package com.ralranix.geomatics.map.overlay

import android.content.Context
import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidOverlay: Overlay(), IMapOverlay, IMapForegroundOverlay {
    /**
     * This is set only inside a visible draw, so reading it earlier throws because it is lateinit.
     */
    protected lateinit var context: Context

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (!isVisible) {
            return
        }

        if (c == null || osmv == null) {
            return
        }

        context = osmv.context.applicationContext
        val pj = osmv.projection

        draw(c, osmv, pj)
    }

    abstract fun draw(canvas: Canvas, mapView: MapView, pj: Projection)


    //-----
    // Implement Map Overlay
    //-----
    override var id: String = ""

    override var isVisible: Boolean
        get() = isEnabled
        set(value) { super.setEnabled(value) }

    override fun dispose() {

    }

    override fun invalidate() {

    }

    override fun remove() {

    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {

    }
}
