/*
 * Draws the device position on an osmdroid map as two drawables, a direction marker and an icon,
 * both rotated by the current heading. Enabling location or orientation starts the injected
 * providers. Their callbacks write into the shared position and orientation fields, which draw
 * reads on each frame. Heading changes, including the reset to zero on disable, are also posted as
 * OrientationEvent on Bus. dispose destroys both providers. Until the first fix arrives, the
 * position stays at latitude 0, longitude 0.
 */
package com.ralranix.geomatics.map.overlay.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.ralranix.geomatics.R
import com.ralranix.geomatics.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.map.overlay.OsmdroidOverlay
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class LocationOverlay(context: Context, private val orientationProvider: IOrientationProvider, private val locationProvider: ILocationProvider) : OsmdroidOverlay(), ILocationOverlay {
    /**
     * Init blocks and property initializers run in textual order, and the second init block reads
     * context to load the drawables, so this assignment must stay first.
     */
    init {
        this.context = context
    }
    private var isLocationEnable = false
    private var isOrientationEnable = false
    /**
     * Mutable point that the location callback overwrites in place; it starts at 0,0.
     */
    private val position = GeoPoint(0.0, 0.0)
    /**
     * Reused pixel buffer that toPixels fills on every draw, so no Point is allocated per frame.
     */
    private val positionPixels = Point()
    /**
     * Heading in degrees as set by the orientation callback; it returns to 0 on disable.
     */
    private var orientation = 0f
    private var directionDrawable: Drawable? = null
    private var iconDrawable: Drawable? = null
    /**
     * Chooses the rotation formula in both draw methods; true leaves the map's own rotation out.
     */
    private var mFlat = true

    override fun isEnable(): Boolean {
        return true
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // The direction marker is drawn first so the icon is painted on top of it.
        drawDirection(canvas, mapView, pj)
        drawIcon(canvas, mapView, pj)
    }

    init {
        // Either drawable may come back null, in which case the matching draw method returns
        // early.
        this.directionDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_map_mobile_direction)
        this.iconDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_map_mobile)
    }

    private fun drawIcon(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (this.iconDrawable == null) {
            return
        }
        pj.toPixels(position, positionPixels)
        val width = iconDrawable!!.intrinsicWidth
        val height = iconDrawable!!.intrinsicHeight
        val rect = Rect(0, 0, width, height)
        // Centres the bounds on the origin, and drawAt then shifts them by the pixel point, so a
        // 40x40 icon gets bounds -20,-20,20,20 around the position.
        rect.offset(-(width * 0.5f).toInt(), -(height * 0.5f).toInt())
        iconDrawable!!.bounds = rect
        // Flat mode uses only the negated heading; otherwise the map rotation is added, so a map
        // at 30 with a heading of 90 gives -60.
        val rotation = if (this.mFlat) -this.orientation else mapView.mapOrientation - this.orientation
        Overlay.drawAt(canvas, this.iconDrawable, positionPixels.x, positionPixels.y, false, rotation)
    }

    private fun drawDirection(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (this.directionDrawable == null) {
            return
        }
        pj.toPixels(position, positionPixels)
        val width = directionDrawable!!.intrinsicWidth
        val height = directionDrawable!!.intrinsicHeight
        val rect = Rect(0, 0, width, height)
        // Anchors the bottom centre at the point so the marker extends upward from the position; a
        // 20x50 drawable gets bounds -10,-50,10,0.
        rect.offset(-(width * 0.5f).toInt(), -(height * 1.0f).toInt())
        directionDrawable!!.bounds = rect
        val rotation = if (this.mFlat) -this.orientation else mapView.mapOrientation - this.orientation
        Overlay.drawAt(canvas, this.directionDrawable, positionPixels.x, positionPixels.y, false, rotation)
    }

    override fun enableOrientation() {
        // Stores whether the provider started, and the callback uses only correctedAngle.
        isOrientationEnable = orientationProvider.start(object : IOrientationProvider.OnOrientationChangedListener {
            override fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float) {
                orientation = correctedAngle
                Bus.post(OrientationEvent(orientation))
            }
        })
    }

    override fun disableOrientation() {
        orientationProvider.stop()
        // Resets the heading to zero and posts it so subscribers drop the old heading.
        orientation = 0f
        Bus.post(OrientationEvent(orientation))
    }

    override fun enableLocation() {
        LogUtils.d("启动定位")
        // Each fix overwrites position in place, and nothing here triggers a redraw, so the new
        // point appears at the next draw.
        isLocationEnable = locationProvider.start(object : ILocationProvider.OnLocationChangeListener {
            override fun onLocationChange(location: LatLng) {
                position.latitude = location.latitude
                position.longitude = location.longitude
            }
        })
    }

    override fun disableLocation() {
        LogUtils.d("关闭定位")
        // Only stops the provider, so position keeps the last fix.
        locationProvider.stop()
    }

    override fun getLocation(): ILatLng {
        // Returns a new LatLng rather than the internal GeoPoint, so callers cannot move the
        // overlay's point.
        return LatLng(position.latitude, position.longitude)
    }

    override fun dispose() {
        // OrientationProvider discards its sensor manager on destroy, so after this its start
        // returns false.
        locationProvider.destroy()
        orientationProvider.destroy()
    }
}
