/*
 * Draws the device position on the map as two rotated drawables: a direction marker whose
 * bottom-center sits on the fix, then a centered location icon over it. Each foreground frame
 * reads the latest fix from the location provider and copies it into one reused position object.
 * Both draw helpers then project that shared position to screen pixels. Rotation comes from the
 * orientation provider, combined with the camera bearing unless the flat flag is set.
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
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class OsmMyLocationOverlay(private val map: IMap, private val locationProvider: ILocationProvider, private val orientationProvider: IOrientationProvider) : OsmOverlay(map), IMapForegroundOverlay {

    /**
     * Mutable holder reused every frame; foregroundDraw must fill it before either draw helper
     * runs, because both project it.
     */
    private val position: ILatLng = LatLng(0.0, 0.0)

    private var directionDrawable: Drawable? = ContextCompat.getDrawable(map.view.context, R.drawable.map_ic_my_location_direction)

    private var iconDrawable: Drawable? = ContextCompat.getDrawable(map.view.context, R.drawable.map_ic_my_location)

    private var mFlat = false


    override fun dispose() {
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {

        val location = locationProvider.getLocation()

        // Skips drawing while both coordinates are exactly zero, which is treated like no fix,
        // so nothing is drawn.
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return
        }

        position.latitude = location.latitude
        position.longitude = location.longitude

        // Direction is drawn first, so the icon painted next lies on top of it.
        drawDirection(canvas, map.projection)

        drawIcon(canvas, map.projection)

    }

    // 绘制默认的当前位置
    private fun drawIcon(canvas: Canvas, projection: IMapProjection) {
        iconDrawable?.let {
            val point = projection.toPixels(position)
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            val bounds = Rect(0, 0, w, h)
            // Centers the drawable on its anchor: a 48x48 icon gets bounds (-24,-24,24,24), which
            // drawAt then shifts to the projected point.
            bounds.offset(-(w * 0.5f).toInt(), -(h * 0.5f).toInt())
            it.bounds = bounds

            val rotationInDegrees = orientationProvider.getOrientation()
            // With a camera bearing of 30 and an orientation of 90, the angle is 30 - 90 = -60.
            val angle = if (mFlat) -rotationInDegrees else map.camera.getBearing() - rotationInDegrees
            drawAt(canvas, it, point.x.toInt(), point.y.toInt(), false, angle)
        }
    }

    // 绘制视角
    private fun drawDirection(canvas: Canvas, projection: IMapProjection) {
        directionDrawable?.let {
            val point = projection.toPixels(position)
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            val bounds = Rect(0, 0, w, h)
            // Anchors the bottom-center on the point, so the marker extends upward: a 48x64
            // drawable gets bounds (-24,-64,24,0).
            bounds.offset(-(w * 0.5f).toInt(), -(h * 1.0f).toInt())
            it.bounds = bounds

            val rotationInDegrees = orientationProvider.getOrientation()
            val angle = if (mFlat) -rotationInDegrees else map.camera.getBearing() - rotationInDegrees

            drawAt(canvas, it, point.x.toInt(), point.y.toInt(), false, angle)
        }
    }

}
