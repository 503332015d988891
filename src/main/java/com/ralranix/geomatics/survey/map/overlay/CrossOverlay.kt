/*
 * Declares an overlay that is both an osmdroid overlay and a foreground overlay, with its
 * visibility mapped onto osmdroid's enabled flag. A red, 4-pixel, anti-aliased stroke paint is set
 * up once in `init`, and both draw hooks render nothing.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Paint

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.geomatics.survey.map.interfaces.ICrossOverlay

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

class CrossOverlay: Overlay(), ICrossOverlay, IMapForegroundOverlay {
    override var id: String = ""
    private val paint = Paint()
    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4.0f
        paint.color = 0xFFFF0000.toInt()
    }
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        if (map.view is MapView) {

        }

    }

    override fun invalidate() {


    }

    override fun dispose() {
        // NOP
    }

    /**
     * Reads and writes osmdroid's enabled flag, so hiding this overlay also stops osmdroid from
     * calling its `draw`.
     */
    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
    }

    override fun remove() {
        // NOP
    }

}
