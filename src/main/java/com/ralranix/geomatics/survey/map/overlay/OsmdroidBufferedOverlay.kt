/*
 * Base class that turns the osmdroid Overlay draw callback into a projection-based draw that
 * subclasses implement. Visibility is the osmdroid enabled flag, and the lifecycle methods are
 * empty.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.content.Context
import android.graphics.Canvas

import com.ralranix.agri.map.core.overlay.IMapOverlay

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidBufferedOverlay : Overlay(), IMapOverlay {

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
     * Set from the map view on each visible draw, so reading it before the first draw throws.
     */
    protected lateinit var context: Context

    /**
     * Returns early for hidden overlays and null arguments and ignores the shadow flag, then
     * passes the current projection to the subclass.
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
}
