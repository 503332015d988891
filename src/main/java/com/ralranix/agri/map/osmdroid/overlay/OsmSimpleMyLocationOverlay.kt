/*
 * Draws a single unrotated marker at a position set by the caller, using the my-location icon
 * unless setIcon replaces it. The position starts at (0, 0), and the marker is drawn there until
 * setPosition is called, because foregroundDraw does not check for a missing fix. Bounds are
 * recomputed on every draw, so a replaced icon takes effect on the next frame.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class OsmSimpleMyLocationOverlay(private val map: IMap) : OsmOverlay(map), IMapForegroundOverlay {

    private var iconDrawable: Drawable? = ContextCompat.getDrawable(map.view.context, R.drawable.map_ic_my_location)

    private val position: ILatLng = LatLng(0.0, 0.0)

    override fun dispose() {
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    fun setIcon(icon: Drawable) {
        iconDrawable = icon
    }

    /**
     * Copies the coordinates, so later changes to the caller's LatLng do not move the marker.
     */
    fun setPosition(position: LatLng) {
        this.position.latitude = position.latitude
        this.position.longitude = position.longitude
    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        drawIcon(canvas, map.projection)
    }

    // 绘制默认的当前位置
    private fun drawIcon(canvas: Canvas, projection: IMapProjection) {
        iconDrawable?.let {
            val point = projection.toPixels(position)
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            val bounds = Rect(0, 0, w, h)
            // Bottom-center anchoring puts the icon's lower edge, centered, on the point: a 32x48
            // icon gets bounds (-16,-48,16,0).
            bounds.offset(-(w * 0.5f).toInt(), -(h * 1.0f).toInt())
            it.bounds = bounds
            drawAt(canvas, it, point.x.toInt(), point.y.toInt(), false, 0f)
        }
    }

}
