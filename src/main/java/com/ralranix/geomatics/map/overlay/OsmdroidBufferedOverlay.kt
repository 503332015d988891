/*
 * Adapts osmdroid's Overlay to the app's IMapOverlay. The framework draw callback returns early
 * when the overlay is hidden or the canvas or map view is null. Otherwise it caches the
 * application context and forwards to the abstract draw with the map's projection. The lifecycle
 * members are empty defaults for subclasses.
 */
package com.ralranix.geomatics.map.overlay

import android.content.Context
import android.graphics.Canvas
import com.ralranix.agri.map.core.overlay.IMapOverlay
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidBufferedOverlay: Overlay(), IMapOverlay {
    /**
     * This is a lateinit property, so reading it before the first visible draw throws.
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
}
