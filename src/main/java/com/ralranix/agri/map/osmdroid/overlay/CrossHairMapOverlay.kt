/*
 * Map overlay that draws a crosshair during the map's foreground pass, while osmdroid's own draw
 * is left empty. Visibility is stored in the osmdroid Overlay's enabled flag. Both remove and
 * dispose just detach the overlay from the map's overlay manager.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.tool.OsmMapProvider
import com.ralranix.agri.map.osmdroid.tool.SimpleCrossDrawing

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

open class CrossHairMapOverlay(private val map: IMap) : Overlay(), IMapOverlay, IMapForegroundOverlay {
    override var id: String = ""
    private var resourceInited = false
    private val crossDrawing = SimpleCrossDrawing(OsmMapProvider(map))

    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            isEnabled = visible
        }

    override fun invalidate() {
        map.invalidate()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    override fun dispose() {
        remove()
    }

    /**
     * Called by the map's foreground drawing; it returns early when hidden, so the crosshair
     * disappears on the next repaint after isVisible becomes false.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        if (!isVisible) {
            return
        }

        crossDrawing.draw(canvas)
    }

    /**
     * Nothing is drawn in the osmdroid layer pass; the crosshair comes only from foregroundDraw.
     */
    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
    }

}
