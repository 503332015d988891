/*
 * Draws the device location as one icon centered on position. It skips drawing only when the
 * position is exactly 0,0. The point is projected to pixels and the icon bounds are set around it.
 * There is no screen-rect or zoom check, so the icon is drawn whenever the position is set.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IMyLocationOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng

class MyLocationOverlay(map: IMap) : DelegateOsmOverlay(map), IMyLocationOverlay {
    private val mPaint = Paint()
    private var iconRect: Rect = Rect()
    /**
     * Loaded once per overlay. The !! assertion means a missing drawable throws when the overlay
     * is constructed.
     */
    private val iconDrawable = ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_mobile)!!
    private val directionDrawable =
        ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_mobile_direction)!!
    override var position: ILatLng = LatLng()

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {

        if (position.latitude == 0.0 && position.longitude == 0.0) {
            return
        }

        val point: IPoint = iMap.projection.toPixels(position.latitude, position.longitude)
        val iMw = iconDrawable.intrinsicWidth
        val iMh = iconDrawable.intrinsicHeight
        // The halves use integer division, so a 25 px icon at x = 50 gets left 38 and right 62, 24
        // px wide.
        iconRect.set(
            (point.x - iMw / 2).toInt(), (point.y - iMh / 2).toInt(),
            (point.x + iMw / 2).toInt(), (point.y + iMh / 2).toInt()
        )
        iconDrawable.bounds = iconRect
        iconDrawable.draw(canvas)
    }
}
