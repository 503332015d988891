/*
 * Has the same draw adapter as OsmdroidBufferedOverlay and is also declared an
 * IMapForegroundOverlay. Its foregroundDraw does nothing, so all drawing still goes through the
 * projection-based draw that subclasses implement.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.content.Context
import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidOverlay : Overlay(), IMapOverlay, IMapForegroundOverlay {

    override var id: String = ""

    override fun dispose() {
    }

    override fun remove() {

    }

    override fun invalidate() {

    }

    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    /**
     * Assigned only inside a visible draw with a non-null map view, so accessing it before that
     * throws.
     */
    protected lateinit var context: Context

    /**
     * Returns early when hidden or when either argument is null, ignores the shadow flag, and
     * otherwise delegates with the map's current projection.
     */
    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (!isVisible){
            return
        }
        if (c != null && osmv != null) {
            context = osmv.context.applicationContext
            val pj = osmv.projection
            draw(c, osmv, pj)
        }
    }

    abstract fun draw(canvas: Canvas, mapView: MapView, pj: Projection)

    /**
     * Accepts foreground drawing requests without drawing anything.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
    }

}
