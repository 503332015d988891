/*
 * Draws the device's position on an osmdroid map as a direction arrow with a device icon on top,
 * both rotated by the current heading. A location provider callback writes each fix into one
 * shared GeoPoint that starts at 0,0, and draw and getLocation read from it. An orientation
 * provider callback stores the corrected angle and broadcasts it on Bus as an OrientationEvent.
 * The providers run between the enable and disable calls, and dispose destroys both.
 */
package com.ralranix.geomatics.survey.component.task.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.ralranix.geomatics.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.map.overlay.OsmdroidOverlay
import com.ralranix.geomatics.map.overlay.location.ILocationProvider
import com.ralranix.geomatics.map.overlay.location.IOrientationProvider
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class LocationOverlay(
        private var context: Context,
        private val orientationProvider: IOrientationProvider,
        private val locationProvider: ILocationProvider
) : OsmdroidOverlay(), ILocationOverlay {

    private var isLocationEnable: Boolean = false
    private var isOrientationEnable: Boolean = false
    private var orientation: Float = 0.toFloat()
    private val position = GeoPoint(0.0, 0.0)
    /**
     * Reused for every projection so that no new Point is allocated per frame.
     */
    private val positionPixels = Point()
    /**
     * The context constructor property is already set when this runs, so getContext() returns it.
     */
    private var directionDrawable: Drawable? = ContextCompat.getDrawable(getContext(), R.mipmap.ic_map_mobile_direction)
    private var iconDrawable: Drawable? = ContextCompat.getDrawable(getContext(), R.mipmap.ic_map_mobile)
    private var mFlat = true
    override fun isEnable(): Boolean {
        return true
    }

    override fun getContext(): Context {
        return context
    }

    override fun setContext(context: Context) {
        this.context = context
    }

    /**
     * The arrow is drawn first and the icon second, so the icon covers the arrow's base.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        drawDirection(canvas, mapView, pj)
        drawIcon(canvas, mapView, pj)
    }

    private fun drawIcon(canvas: Canvas, mapView: MapView, pj: Projection) {
        iconDrawable?.let {
            pj.toPixels(position, positionPixels)
            val width = it.intrinsicWidth
            val height = it.intrinsicHeight
            val rect = Rect(0, 0, width, height)
            // Centres the icon on the position: a width of 40 and a height of 60 give bounds from
            // -20,-30 to 20,30.
            rect.offset(-(width * 0.5f).toInt(), -(height * 0.5f).toInt())
            it.bounds = rect
            // Flat mode rotates by the negated heading alone; otherwise the map's own rotation is
            // added in.
            val mapOrientation = if (mFlat) -orientation else mapView.mapOrientation - orientation
            Overlay.drawAt(canvas, it, positionPixels.x, positionPixels.y, false, mapOrientation)
        }
    }

    private fun drawDirection(canvas: Canvas, mapView: MapView, pj: Projection) {

        directionDrawable?.let {
            pj.toPixels(position, positionPixels)
            val width = it.intrinsicWidth
            val height = it.intrinsicHeight
            val rect = Rect(0, 0, width, height)
            // Anchors the arrow's bottom centre at the position so it extends above it: a width of
            // 40 and a height of 60 give bounds from -20,-60 to 20,0.
            rect.offset(-(width * 0.5f).toInt(), -(height * 1.0f).toInt())
            it.bounds = rect
            val mapOrientation = if (mFlat) -orientation else mapView.mapOrientation - orientation
            Overlay.drawAt(canvas, it, positionPixels.x, positionPixels.y, false, mapOrientation)
        }

    }

    override fun enableOrientation() {
        // Records whether the provider started. Each reading replaces the heading and is posted
        // for other listeners.
        isOrientationEnable = orientationProvider.start(object : IOrientationProvider.OnOrientationChangedListener {
            override fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float) {
                orientation = correctedAngle
                Bus.post(OrientationEvent(orientation))
            }
        })
    }

    override fun disableOrientation() {
        orientationProvider.stop()
        // Reset to 0 and posted so listeners drop the last heading.
        this.orientation = 0f
        Bus.post(OrientationEvent(orientation))
    }

    override fun enableLocation() {
        LogUtils.d("启动定位")
        isLocationEnable = locationProvider.start(object : ILocationProvider.OnLocationChangeListener {
            override fun onLocationChange(location: LatLng) {
                this@LocationOverlay.position.latitude = location.latitude
                this@LocationOverlay.position.longitude = location.longitude
            }
        })
    }

    override fun disableLocation() {
        LogUtils.d("关闭定位")
        // The last fix stays in position after the provider stops.
        locationProvider.stop()
    }

    override fun getLocation(): ILatLng? {
        // Returns a fresh copy, which is 0,0 before any fix arrives.
        return LatLng(position.latitude, position.longitude)
    }

    override fun dispose() {
        locationProvider.destroy()
        orientationProvider.destroy()
    }

}
