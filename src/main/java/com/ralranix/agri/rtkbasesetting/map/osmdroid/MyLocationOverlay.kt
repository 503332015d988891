/*
 * Draws the device position as an icon centered on position. The drawing path comes through
 * DelegateOsmOverlay.draw. The position is projected to pixels on each draw, and the icon's bounds
 * are written into the shared iconRect before drawing.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.map.interfaces.IMyLocationOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class MyLocationOverlay(map: IMap) : DelegateOsmOverlay(map), IMyLocationOverlay {
    private val mPaint = Paint()
    private var iconRect = Rect()
    private var iconDrawable =
        ContextCompat.getDrawable(map.view.context, R.drawable.ic_map_mobile)!!
    private var directionDrawable =
        ContextCompat.getDrawable(map.view.context, R.drawable.ic_map_mobile_direction)!!

    override var position: ILatLng = LatLng()

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        // Both coordinates at exactly 0.0 mean no position is known yet, so nothing is drawn.
        if (position.latitude == 0.0 && position.longitude == 0.0) return

        val iPoint = iMap.projection.toPixels(position.latitude, position.longitude)

        val iconWidth = iconDrawable.intrinsicWidth
        val iconHeight = iconDrawable.intrinsicHeight

        // There is no screen-rectangle test here, unlike the base overlays; the canvas simply
        // clips an icon that lies off-screen.
        iconRect.set(
            ((iPoint.x - (iconWidth / 2)).toInt()), (iPoint.y - (iconHeight / 2)).toInt(),
            (iPoint.x + (iconWidth / 2)).toInt(), (iPoint.y + (iconHeight / 2)).toInt(),
        )
        iconDrawable.bounds = iconRect
        iconDrawable.draw(canvas)
    }
}
