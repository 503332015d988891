/*
 * Draws the device position on an osmdroid map as a direction marker under a centred icon, both
 * rotated by the latest heading. Enabling orientation or location starts the matching provider
 * with a listener that writes into this overlay's own fields. The heading goes into orientation
 * and is also posted on Bus as an OrientationEvent; the coordinates go into the shared position
 * point. draw reads those fields on each pass and converts position to pixels, so updates appear
 * on the next redraw. dispose destroys both providers.
 */
package com.ralranix.geomatics.survey.map.overlay.location.v2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.survey.map.overlay.OsmdroidOverlay
import com.ralranix.geomatics.survey.model.event.OrientationEvent
import com.ralranix.geomatics.utils.Bus
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

import timber.log.Timber

class LocationOverlay(
    context: Context,
    private val orientationProvider: IOrientationProvider,
    private val locationProvider: ILocationProvider
) : OsmdroidOverlay(), ILocationOverlay {

    init {
        // Stores the constructor context in the context property inherited from OsmdroidOverlay.
        this.context = context
    }

    override val isEnable: Boolean
        get() = true

    /**
     * Updated in place by the location listener and read by draw and getLocation; until a fix
     * arrives it stays at latitude 0, longitude 0.
     */
    private val position: GeoPoint = GeoPoint(0.0, 0.0)
    /**
     * Scratch pixel point shared by both draw methods; each one refills it from position before
     * using it.
     */
    private val positionPixels = Point()
    private var directionDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_map_mobile_direction)
    private var iconDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_map_mobile)
    private var orientation = 0f
    private var mFlat = true
    private var isOrientationEnable: Boolean = false
    private var isLocationEnable: Boolean = false

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // The direction marker is drawn first so the icon paints over its base.
        drawDirection(canvas, mapView, pj)
        drawIcon(canvas, mapView, pj)
    }

    private fun drawIcon(canvas: Canvas, mapView: MapView, pj: Projection) {
        iconDrawable?.apply {
            pj.toPixels(position, positionPixels)
            val w = intrinsicWidth
            val h = intrinsicHeight
            val rect = Rect(0, 0, w, h)
            // Centres the bounds on the position: for a 40×40 icon the rect becomes (-20, -20, 20,
            // 20).
            rect.offset(-(0.5f * w).toInt(), -(0.5f * h).toInt())
            bounds = rect

            // Flat mode rotates by the negated heading alone; otherwise the map's own rotation is
            // added, e.g. map 30 and heading 90 give -60.
            val f = if (mFlat) {
                -orientation
            } else {
                mapView.mapOrientation - orientation
            }

            Overlay.drawAt(canvas, this, positionPixels.x, positionPixels.y, false, f)
        }
    }


    private fun drawDirection(canvas: Canvas, mapView: MapView, pj: Projection) {
        directionDrawable?.apply {
            pj.toPixels(position, positionPixels)
            val w = intrinsicWidth
            val h = intrinsicHeight
            val rect = Rect(0, 0, w, h)
            // Shifts by the full height so the bottom centre sits on the position and the marker
            // extends upward from it: a 20×60 drawable gets (-10, -60, 10, 0).
            rect.offset(-(0.5f * w).toInt(), -(1.0f * h).toInt())
            bounds = rect

            val f = if (mFlat) {
                -orientation
            } else {
                mapView.mapOrientation - orientation
            }

            Overlay.drawAt(canvas, this, positionPixels.x, positionPixels.y, false, f)
        }
    }


    override fun enableOrientation() {
        // The flag holds whatever start returned; only the corrected angle is kept, and the raw
        // and filtered values are ignored.
        isOrientationEnable = orientationProvider.start(object : IOrientationProvider.OnOrientationChangedListener {
            override fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float) {
                orientation = correctedAngle
                Bus.post(OrientationEvent(orientation))
            }
        })
    }

    override fun disableOrientation() {
        orientationProvider.stop()
        // Resetting to 0 and posting the event lets subscribers drop the last heading instead of
        // keeping a stale one.
        orientation = 0f
        Bus.post(OrientationEvent(orientation))
    }

    override fun enableLocation() {
        Timber.d("启动定位")
        isLocationEnable = locationProvider.start(object : ILocationProvider.OnLocationChangeListener {
            override fun onLocationChange(location: LatLng) {
                // Copies the coordinates into the existing point instead of replacing it, so the
                // same GeoPoint stays shared with draw.
                position.latitude = location.latitude
                position.longitude = location.longitude
            }
        })
    }

    override fun disableLocation() {
        Timber.d("关闭定位")
        locationProvider.stop()
    }

    override fun getLocation(): ILatLng {
        // Builds a new LatLng from the current coordinates, so callers never hold the mutable
        // position.
        return LatLng(position.latitude, position.longitude)
    }

    override fun dispose() {
        locationProvider.destroy()
        orientationProvider.destroy()
    }
}
