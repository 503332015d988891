/*
 * Draws labelled station markers on an osmdroid map from three separate lists: cloud stations,
 * mobile stations and RTK devices. Callers fill or empty the lists through the add and clear
 * methods, and each of these asks the wrapping IMap to redraw. osmdroid then calls draw, which
 * renders the lists in that order with one icon and one label style. One TextPaint and a few Rect
 * objects are shared across every marker in a frame, so draw resets their state before each use.
 */
package com.xa.kit.widget.xrtk.rover

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.xa.kit.widget.xrtk.CloudStation
import com.xa.kit.widget.xrtk.MobileStation
import com.xa.kit.widget.xrtk.RTKDevice
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

class OsmBaseStationOverlay(val map: IMap) : Overlay(),
    IMapOverlay {

    /**
     * Text size is in pixels, and it also sets how far the label's baseline sits below the icon in
     * draw.
     */
    private val textPaint = TextPaint()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 16f
        textPaint.color = Color.WHITE
    }

    override fun dispose() {
    }

    override var id: String = ""

    /**
     * Backed by Overlay.isEnabled; toggling it leaves the stored lists untouched.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            isEnabled = visible
        }

    /**
     * Screen rect.
     */
    private val mScreenRect = Rect()

    private val mRingRect = Rect()

    /**
     * A single drawable serves every marker, and its bounds are overwritten before each draw.
     */
    private var baseStationIcon: Drawable =
        map.view.resources.getDrawable(R.drawable.xdk_ic_map_station)

    /**
     * 标注大小
     */
    private val rect = Rect()

    private val mobileStations = ArrayList<MobileStation>()
    private val cloudStations = ArrayList<CloudStation>()
    private val rtkDevices = ArrayList<RTKDevice>()

    /**
     * 外环颜色
     */
    var ringColor = -0xffff01

    /**
     * Every add and clear triggers a redraw. There is no duplicate check, so a station added twice
     * is drawn twice.
     */
    fun addMobileStation(station: MobileStation) {
        mobileStations.add(station)
        invalidate()
    }

    fun clearMobileStation() {
        mobileStations.clear()
        invalidate()
    }

    fun addCloudStation(station: CloudStation) {
        cloudStations.add(station)
        invalidate()
    }

    fun clearCloudStation() {
        cloudStations.clear()
        invalidate()
    }

    fun addRTKDevice(rtkDevice: RTKDevice) {
        rtkDevices.add(rtkDevice)
        invalidate()
    }

    fun clearRTKDevices() {
        rtkDevices.clear()
        invalidate()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    /**
     * Passes redraw requests to the wrapping IMap.
     */
    override fun invalidate() {
        map.invalidate()
    }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        val locationImg = baseStationIcon
        // The shadow pass draws nothing; markers appear only in the normal pass.
        if (shadow) {
            return
        }
        for (baseStation in cloudStations) {
            // An item at exactly latitude 0 and longitude 0 is skipped. Any other item is
            // projected to screen pixels, and a new Point is allocated each time because no reuse
            // point is passed.
            if (baseStation.lat == 0.0 && baseStation.lng == 0.0) continue
            // Converts lat/lng-Position to absolute coordinates.
            val screenPos =
                mapView.projection.toPixels(GeoPoint(baseStation.lat, baseStation.lng), null)
            // draws the station icon only if it lies within the current MapView boundaries
            mapView.getScreenRect(mScreenRect)
            if (mScreenRect.contains(screenPos.x, screenPos.y)) {
                val width = locationImg.getIntrinsicWidth()
                val height = locationImg.getIntrinsicHeight()
                // Kotlin's indexed set calls Rect.set(left, top, right, bottom) and centres the
                // icon on the point: a 48 by 48 icon at (200, 300) gets bounds (176, 276, 224,
                // 324). For an odd width such as 47, integer division gives 23 on each side, so
                // the box is one pixel narrower.
                rect[screenPos.x - width / 2, screenPos.y - height / 2, screenPos.x + width / 2] =
                    screenPos.y + height / 2
                locationImg.bounds = rect
                locationImg.draw(canvas)
                val text = baseStation.station_id.toString()
                val measureText = textPaint.measureText(text)
                // The label is drawn twice at the same spot: first a semi-transparent black
                // fill-and-stroke of width 2 as an outline, then a white fill on top. Style and
                // colour are set here because the paint is shared. The baseline sits one text size
                // below the icon, at y 340 in the example above, and half the measured width to
                // the left of the point.
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = 2f
                textPaint.color = 0x80000000.toInt()
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )

                textPaint.color = 0xffffffff.toInt()
                textPaint.style = Paint.Style.FILL
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )
            }
        }
        // Applies the same marker and label steps as the cloud loop to mobile stations.
        for (baseStation in mobileStations) {
            if (baseStation.lat == 0.0 && baseStation.lng == 0.0) continue
            // Converts lat/lng-Position to absolute coordinates.
            val screenPos =
                mapView.projection.toPixels(GeoPoint(baseStation.lat, baseStation.lng), null)
            // draws the station icon only if it lies within the current MapView boundaries
            mapView.getScreenRect(mScreenRect)
            if (mScreenRect.contains(screenPos.x, screenPos.y)) {
                val width = locationImg.getIntrinsicWidth()
                val height = locationImg.getIntrinsicHeight()
                rect[screenPos.x - width / 2, screenPos.y - height / 2, screenPos.x + width / 2] =
                    screenPos.y + height / 2
                locationImg.bounds = rect
                locationImg.draw(canvas)
                val text = baseStation.station_id.toString()
                val measureText = textPaint.measureText(text)
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = 2f
                textPaint.color = 0x80000000.toInt()
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )

                textPaint.color = 0xffffffff.toInt()
                textPaint.style = Paint.Style.FILL
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )
            }
        }


        for (rtkDevice in rtkDevices) {
            // RTK devices store float coordinates, which are widened to double for GeoPoint. The
            // 0,0 skip and the drawing match the loops above, with stationId used as the label.
            if (rtkDevice.latitude == 0f && rtkDevice.longitude == 0f) continue
            // Converts lat/lng-Position to absolute coordinates.
            val screenPos =
                mapView.projection.toPixels(
                    GeoPoint(
                        rtkDevice.latitude.toDouble(), rtkDevice.longitude.toDouble()
                    ), null
                )
            // draws the station icon only if it lies within the current MapView boundaries
            mapView.getScreenRect(mScreenRect)
            if (mScreenRect.contains(screenPos.x, screenPos.y)) {
                val width = locationImg.getIntrinsicWidth()
                val height = locationImg.getIntrinsicHeight()
                rect[screenPos.x - width / 2, screenPos.y - height / 2, screenPos.x + width / 2] =
                    screenPos.y + height / 2
                locationImg.bounds = rect
                locationImg.draw(canvas)
                val text = rtkDevice.stationId.toString()
                val measureText = textPaint.measureText(text)
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = 2f
                textPaint.color = 0x80000000.toInt()
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )

                textPaint.color = 0xffffffff.toInt()
                textPaint.style = Paint.Style.FILL
                canvas.drawText(
                    text,
                    screenPos.x - measureText / 2,
                    screenPos.y + height / 2 + textPaint.textSize,
                    textPaint
                )
            }
        }
    }
}
