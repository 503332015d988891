/*
 * Draws an RTK base station on an osmdroid map as a centred icon with its station id beside it,
 * plus a stroked ring `radius` metres around it. Nothing is drawn until `baseStation` is set, and
 * nothing is drawn or tappable below zoom 10. Each draw copies the station's coordinates into the
 * Marker position before Marker's own drawing runs.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.text.TextPaint
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.IBaseStationOverlay
import com.ralranix.geomatics.survey.model.uav.RtkData

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * Draws an RTK base station as a centred, flat icon labelled with its station id, plus a ring of
 * `radius` metres around it.
 */
// IMapOverlay's id and isVisible accessors take the place of Marker's getId/setId/setVisible
// (same JVM signatures): the overlay's id and visibility are the ones the map's overlay manager uses.
@Suppress("ACCIDENTAL_OVERRIDE")
class BaseStationOverlay(val mapView: MapView) : Marker(mapView), IBaseStationOverlay {

    override var id: String = ""
    /**
     * Stays null until `baseStation` is assigned, and `draw` returns early while it is null.
     */
    private var mBaseStation: RtkData? = null

    private val ringPaint: Paint = Paint()
    private val textPaint: TextPaint = TextPaint()
    private val screenRect = Rect()
    private val iconRect = Rect()
    private val ringRect = Rect()

    /**
     * Ring radius in metres, converted to pixels at the current projection on every draw.
     */
    var radius = 1500f
    var ringColor: Int = 0xFF0000FF.toInt()

    /**
     * Passed to `toPixels` so each draw writes into this one Point.
     */
    private val reusePoint: Point = Point()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 16f
        textPaint.color = 0xFFFFFFFF.toInt()

        icon = ContextCompat.getDrawable(mapView.context, R.mipmap.ic_map_station)

        setAnchor(ANCHOR_CENTER, ANCHOR_CENTER)

        isFlat = true

    }


    /**
     * The getter throws if read before any station has been assigned.
     */
    override var baseStation: RtkData
        get() = mBaseStation!!
        set(baseStation) {
            this.mBaseStation = baseStation
        }

    override fun invalidate() {
    }

    override fun dispose() {
        // NOP
    }

    override fun remove() {
        // NOP
    }

    /**
     * Visibility is osmdroid's enabled flag, which decides whether the map draws this overlay.
     */
    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        if (mBaseStation == null) return
        if (mapView.zoomLevelDouble < 10) return
        val projection = mapView.projection
        val radiusPx = projection.metersToPixels(this.radius)
        // Refreshed every frame so `super.draw` places the icon at the station's current
        // coordinates.
        position = GeoPoint(mBaseStation!!.latitude, mBaseStation!!.longitude)

        val screenPoint = projection.toPixels(position, reusePoint)
        mapView.getScreenRect(screenRect)
        // The icon and label need the centre on screen, but the ring below is still drawn when
        // only part of it overlaps the screen.
        if (screenRect.contains(screenPoint.x, screenPoint.y) && icon != null) {
            val width = icon.intrinsicWidth
            val height = icon.intrinsicHeight

            super.draw(canvas, mapView, shadow)
            // Label sits 2 px right of the icon's right edge, with its baseline on the icon's
            // bottom edge; a 48 px icon centred at x=200 puts the text at x=226.
            canvas.drawText(mBaseStation!!.stationId.toString(), (screenPoint.x + width / 2 + 2).toFloat(), (screenPoint.y + height / 2).toFloat(), textPaint)
        }

        ringRect.set(
                (screenPoint.x - radiusPx).toInt(),
                (screenPoint.y - radiusPx).toInt(),
                (screenPoint.x + radiusPx).toInt(),
                (screenPoint.y + radiusPx).toInt())
        // `intersect` shrinks `screenRect` to the overlap, which is harmless because
        // `getScreenRect` refills it on the next draw.
        if (screenRect.intersect(ringRect)) {
            ringPaint.color = ringColor
            ringPaint.strokeWidth = 3f
            ringPaint.style = Paint.Style.STROKE
            canvas.drawCircle(screenPoint.x.toFloat(), screenPoint.y.toFloat(), radiusPx, ringPaint)
        }
    }

    override fun hitTest(event: MotionEvent?, mapView: MapView?): Boolean {
        // Matches `draw`'s zoom cut-off, so an icon that isn't drawn can't be tapped; a null map
        // counts as zoom 0.
        if ((mapView?.zoomLevelDouble ?: 0.0) < 10) {
            return false
        }
        // temporarily enlarge the icon bounds so the marker is easier to tap
        val r = mIcon.copyBounds()
        // Grows each side by 50 px, so 40×40 bounds become 140×140.
        val r2 = Rect(r.left - 50, r.top - 50, r.right + 50, r.bottom + 50)
        mIcon.bounds = r2
        val result = super.hitTest(event, mapView)
        // Original bounds are restored so the enlarged area only affects this hit test and not
        // drawing.
        mIcon.bounds = r
        return result
    }
}
