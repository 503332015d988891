package com.ralranix.geomatics.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.geomatics.map.interfaces.ICrossOverlay
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/**
 * Red 4px stroke paint is configured, and visibility maps onto osmdroid's isEnabled.
 */
class  CrossOverlay( ):Overlay(),ICrossOverlay, IMapForegroundOverlay {

    private var id: String = ""
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        paint.color = 0xffff0000.toInt()
    }

    override fun setId(id: String) {
        this.id = id
    }

    override fun getId(): String {
        return id
    }

    /**
     * Visibility is osmdroid's enabled flag, so hidden overlays are skipped by MapView.
     */
    override fun isVisible(): Boolean {
        return this.isEnabled
    }

    override fun setVisible(visible: Boolean) {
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
