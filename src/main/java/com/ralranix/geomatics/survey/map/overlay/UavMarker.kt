/*
 * Draws one UAV on an osmdroid map as a Marker, refreshing it on every draw pass from the bound
 * Uav: position, heading, online or offline icon, and home and take-off points. Each geo point is
 * projected to screen pixels in turn. The target line, break point, home and take-off marks go
 * under the icon, and the name, index, RTK fix label and battery bar go over it. If the UAV is
 * outside the view, an edge badge is added. Reused Point, GeoPoint and Paint fields are
 * overwritten by each draw step, so every step sets the paint properties it needs. `uav` must be
 * assigned before the first draw.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.Gravity
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.OnOverlayLongClickListener
import com.ralranix.geomatics.survey.map.interfaces.IUavMarker
import com.ralranix.geomatics.survey.map.utils.CustomColor
import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.ralranix.geomatics.survey.map.utils.RouteDrawUtil
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.dorravia.support.geo.LatLngAlt

import kotlin.math.abs

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Marker

/**
 * UAV Marker
 */

// IMapOverlay's id and isVisible accessors take the place of Marker's getId/setId/setVisible
// (same JVM signatures): the overlay's id and visibility are the ones the map's overlay manager uses.
@Suppress("ACCIDENTAL_OVERRIDE")
class UavMarker(mapView: MapView, onlineResId: Int, offlineResId: Int) : Marker(mapView), IUavMarker, IMapForegroundOverlay {
    companion object {
        /**
         * Radius of the take-off dot; the home dot is drawn 2 px smaller.
         */
        const val RADIUS = 8F
        /**
         * Radius of the edge badge in drawOuterMark, and the side of the square drawCross spans
         * (±15 px around its centre).
         */
        private const val CROSS_BOUNDARY_WIDTH = 30
        private const val CROSS_STROKE_WIDTH = 4F
        private const val COLOR_RECOVERY_POINT = 0xFFFF0000.toInt()
        /**
         * Looked up through Res when the companion object is first initialised, not on each draw.
         */
        val TEXT_TAKEOFF = Res.getString(R.string.map_takeoff)
        val TEXT_GOHOME = Res.getString(R.string.map_home)
        private const val LINE_STROKE_WIDTH = 2F
    }

    override var id: String = ""

    /**
     * Visibility is stored in Marker's isEnabled, so hiding the overlay and disabling the marker
     * are one state.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }

    /**
     * Read on every draw by loadUavInfo; drawing before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uav: Uav

    private var isShowTakeOff: Boolean = false
    private var isShowHome: Boolean = false
    private val drawableOnline: Drawable
    private val drawableOffline: Drawable
    private val drawableTarget: Drawable
    private val drawableError: Drawable
    private val xSenseDrawable: Drawable

    private val textPaint = TextPaint()
    private val strokePaint = Paint()
    private val tempScreenRect = Rect()
    /**
     * Projected into exceptionPoint by drawBreakPoint; loadUavInfo resets isShowExceptionPoint to
     * false on every draw.
     */
    private var exceptionGeoPoint = GeoPoint(0.0, 0.0)
    private val takeOffGeo = GeoPoint(0.0, 0.0)
    private val targetGeo = GeoPoint(0.0, 0.0)
    private val homeGeo = GeoPoint(0.0, 0.0)
    private val exceptionPoint = Point()
    private val takeOffPoint = Point()
    /**
     * Scratch pixel target shared by drawTargetLine and drawPlanPath; the Point returned by
     * toPixels is this same object, so it is only valid until the next call.
     */
    private val tempPoint = Point()
    private val homePoint = Point()
    private var isShowTarget: Boolean = false

    private var isShowExceptionPoint: Boolean = false
    private var name: String? = null
    private var index: Int = 0

    private var targetLineColor = 0xFFFFFFFF.toInt()
    private val centerPoint = Point()
    private val uavPoint = Point()
    /**
     * Screen border segments in the order left, top, right and bottom; drawOuterMark relies on
     * this index order.
     */
    private val screenEdges = arrayOfNulls<LineSegment>(4)
    /**
     * Null until the first initScreenRect call; draw checks it before drawOuterMark dereferences
     * it with !!.
     */
    private var centerToUavLine: LineSegment? = null
    private var overlayLongClickListener: OnOverlayLongClickListener? = null

    /**
     * Used for mapOrientation in drawTargetLine and drawBreakPoint, while draw itself uses the
     * MapView passed to it.
     */
    var mapView: MapView

    var isOuterMark: Boolean = true

    /**
     * Each getDrawable result is asserted non-null, so a missing resource throws here, at
     * construction.
     */
    init {
        this.drawableOnline = ContextCompat.getDrawable(mapView.context, onlineResId)!!
        this.drawableOffline = ContextCompat.getDrawable(mapView.context, offlineResId)!!
        this.drawableTarget = ContextCompat.getDrawable(mapView.context, R.mipmap.ic_map_target)!!
        this.drawableError = ContextCompat.getDrawable(mapView.context, R.mipmap.ic_map_error)!!
        this.xSenseDrawable = mapView.context.resources.getDrawable(R.mipmap.map_ic_xsense_radar)
        targetLineColor = 0xFFFFFFFF.toInt()
        this.mapView = mapView
        // Starts with the offline icon until loadUavInfo picks one from uav.isOnline().
        setIcon(drawableOffline)
        // Centring the anchor puts the icon's centre on the projected position that the text
        // offsets below are measured from.
        setAnchor(0.5F, 0.5F)
        isFlat = true
        // A null info window means taps never open a popup bubble.
        infoWindow = null
        textPaint.isAntiAlias = true
        textPaint.textSize = 16F
        textPaint.color = targetLineColor

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = 0xFF00FF00.toInt()
    }

    /**
     * Marker keeps its projected pixel position in mPositionPixels; draw refreshes it with
     * toPixels before any helper reads it.
     */
    private fun getMarkerPosition(): Point {
        return mPositionPixels
    }

    /**
     * The order matters: state is loaded and the screen edges are rebuilt before projection, marks
     * under the icon are drawn before super.draw, and labels after it, so they paint over the
     * icon.
     */
    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        val mapLevel = mapView.zoomLevel
        // Copies the latest UAV data into the marker. This also turns home and take-off display
        // back on, so setShowHome(false) and setShowTakeOff(false) last only until the next draw.
        loadUavInfo(uav)
        initScreenRect(mapView, pj)
        pj.toPixels(mPosition, getMarkerPosition())

        // 绘制期望位置连线
        if (isShowTarget && mapLevel > 17) {
            drawTargetLine(canvas, pj)
        }
        // 绘制断点
        if (isShowExceptionPoint && mapLevel > 15) {
            drawBreakPoint(canvas, pj)
        }
        // 绘制Home Point
        if (isShowHome) {
            drawHome(pj, canvas)
        }
        // 绘制TakeOff Point
        if (isShowTakeOff) {
            drawTakeOff(pj, canvas)
        }
        super.draw(canvas, mapView, shadow)

        // name title
        drawName(mapView, canvas, name)

        // index
        drawIndex(mapView, canvas, index)
        drawRtk(mapView, canvas)
        drawBattery(canvas)


        // The coordinate check skips UAVs whose latitude or longitude is within 1e-7 of zero, so a
        // (0, 0) position with no data produces no edge badge.
        if (centerToUavLine != null && isOuterMark
                && abs(mPosition.latitude) > 0.0000001 && abs(mPosition.longitude) > 0.0000001) {
            drawOuterMark(pj, mapView, canvas)
        }
    }

    /**
     * Draws a 48×4 px bar centred 55 px below the marker: a translucent full-width background,
     * then a coloured part scaled by soc.
     */
    private fun drawBattery(canvas: Canvas) {
        if (name.isNullOrEmpty()) {
            return
        }
        val markerPosition = getMarkerPosition()

        val markerWidth = 48F
        val markerRect = RectF()
        markerRect.left = markerPosition.x - markerWidth / 2
        markerRect.right = markerRect.left + markerWidth
        markerRect.top = markerPosition.y + 55F
        markerRect.bottom = markerRect.top + 4F
        strokePaint.style = Paint.Style.FILL
        strokePaint.color = 0x80000000.toInt()
        canvas.drawRect(markerRect, strokePaint)


        // Example: soc 50 gives right = left + 48 × 50 / 100 = left + 24, and because 50 is over
        // 30 but not over 60, that part is drawn in the yellow branch.
        markerRect.right = (markerRect.left + markerWidth * uav.batteryData.soc / 100)


        if (uav.batteryData.soc > 60) {
            strokePaint.color = 0xFF00FF00.toInt()
        } else if (uav.batteryData.soc > 30) {
            strokePaint.color = 0xFFFFFF00.toInt()
        } else {
            strokePaint.color = 0xFFFF0000.toInt()
        }

        canvas.drawRect(markerRect, strokePaint)
        canvas.restore()
    }

    /**
     * Label of the fix mode text from Res, drawn 78 px below the marker; fixMode 5 or higher adds
     * the RTK differential age in parentheses.
     */
    private fun drawRtk(mapView: MapView, canvas: Canvas) {
        if (name.isNullOrEmpty()) {
            return
        }

        textPaint.textSize = 16F
        val flightData = uav.fcData
        val fixStatus = Res.getFixModeString(flightData.fixMode) + if (flightData.fixMode >= 5) {
            "(${flightData.rtkDiffAge})"
        } else {
            ""
        }
        // Rotating the canvas by the negative of this sum around the marker sets the angle the
        // text is drawn at, relative to the map rotation, the marker bearing and the heading.
        val degree = (mapView.mapOrientation - mBearing + rotation)
        val markerPosition = getMarkerPosition()
        val textWidth = textPaint.measureText(fixStatus)
        canvas.save()
        canvas.rotate(-degree, markerPosition.x.toFloat(), markerPosition.y.toFloat())

        // The text is drawn twice, a black stroke-and-fill pass and then a white fill pass at the
        // same spot, giving white text with a dark outline.
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = 0xFF000000.toInt()
        textPaint.strokeWidth = LINE_STROKE_WIDTH
        canvas.drawText(fixStatus, markerPosition.x.toFloat() - textWidth / 2, markerPosition.y + 78F, textPaint)


        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawText(fixStatus, markerPosition.x.toFloat() - textWidth / 2, markerPosition.y + 78F, textPaint)

    }

    /**
     * The segment runs from the screen centre to the UAV pixel. It crosses a screen edge only when
     * the UAV lies outside the view, so a UAV on screen finds no intersection and nothing is
     * drawn.
     */
    private fun drawOuterMark(pj: Projection, mapView: MapView, canvas: Canvas) {
        val centerPoint = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavPoint = pj.toPixels(mPosition, uavPoint)
        centerToUavLine!!.p0.x = centerPoint.x.toDouble()
        centerToUavLine!!.p0.y = centerPoint.y.toDouble()
        centerToUavLine!!.p1.x = uavPoint.x.toDouble()
        centerToUavLine!!.p1.y = uavPoint.y.toDouble()

        var intersection: Coordinate? = null
        var align = 0

        // Edges are tried in the order left, top, right, bottom, and the first one that intersects
        // sets the alignment; a line through a corner counts as left or top.
        intersection = screenEdges[0]?.intersection(centerToUavLine!!)//left
        if (intersection != null) {
            align = Gravity.START
        } else {
            intersection = screenEdges[1]?.intersection(centerToUavLine!!)//top
            if (intersection != null) {
                align = Gravity.TOP
            } else {
                intersection = screenEdges[2]?.intersection(centerToUavLine!!)//right
                if (intersection != null) {
                    align = Gravity.END
                } else {
                    intersection = screenEdges[3]?.intersection(centerToUavLine!!)//bottom
                    if (intersection != null) align = Gravity.BOTTOM
                }
            }
        }

        if (intersection != null) {
            strokePaint.style = Paint.Style.FILL
            strokePaint.color = 0x80000000.toInt()
            // A translucent disc at the border crossing marks the direction of the off-screen UAV.
            canvas.drawCircle(intersection.x.toFloat(), intersection.y.toFloat(), CROSS_BOUNDARY_WIDTH.toFloat(), strokePaint)
            val name = name
            name?.let {
                // The default x centres the text on the crossing. The branches below shift the
                // text to keep it inside the screen: down by one text size at the top, right of
                // the point on the left edge, left by the full width on the right edge, and up by
                // half a size at the bottom.
                var x = (intersection.x - textPaint.measureText(it) / 2).toFloat()
                var y = intersection.y.toFloat()

                if (align == Gravity.TOP) {
                    y = (intersection.y + textPaint.textSize).toFloat()
                } else if (align == Gravity.START) {
                    x = intersection.x.toFloat()
                    y = (intersection.y + textPaint.textSize / 2).toFloat()
                } else if (align == Gravity.END) {
                    x = (intersection.x - textPaint.measureText(it)).toFloat()
                    y = (intersection.y + textPaint.textSize / 2).toFloat()
                } else if (align == Gravity.BOTTOM) {
                    y = (intersection.y - textPaint.textSize / 2).toFloat()
                }

                canvas.drawText(it, x, y, textPaint)
            }
        }
    }

    /**
     * Draws the name 50 px below the marker in the same outline style as drawRtk, rotated by the
     * same angle.
     */
    private fun drawName(mapView: MapView, canvas: Canvas, name: String?) {

        if (name.isNullOrEmpty()) {
            return
        }
        val degree = (mapView.mapOrientation - mBearing + rotation)
        val markerPosition = getMarkerPosition()
        // The width is measured from the name field while the parameter is drawn; draw passes the
        // field, so both hold the same text.
        val textWidth = textPaint.measureText(this.name)
        textPaint.textSize = 16F
        canvas.save()
        canvas.rotate(-degree, markerPosition.x.toFloat(), markerPosition.y.toFloat())
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = LINE_STROKE_WIDTH
        name?.let {
            canvas.drawText(name, markerPosition.x - textWidth / 2, markerPosition.y + 50F, textPaint)
        }


        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        name?.let {
            canvas.drawText(name, markerPosition.x - textWidth / 2, markerPosition.y + 50F, textPaint)
        }
        canvas.restore()
    }

    /**
     * The index is drawn at text size 32, 68 px below the marker. Its centre is shifted 53 px left
     * (74/2 + 16), so it sits to the left of the name and battery bar.
     */
    private fun drawIndex(mapView: MapView, canvas: Canvas, index: Int) {
        val degree = (mapView.mapOrientation - mBearing + rotation)
        val markerPosition = getMarkerPosition()
        val textWidth = textPaint.measureText(index.toString())
        textPaint.textSize = 32F
        canvas.save()
        canvas.rotate(-degree, markerPosition.x.toFloat(), markerPosition.y.toFloat())
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = LINE_STROKE_WIDTH
        canvas.drawText(index.toString(), markerPosition.x.toFloat() - textWidth / 2 - 74F / 2 - 16F, markerPosition.y + 68F, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawText(index.toString(), markerPosition.x - textWidth / 2 - 74F / 2 - 16F, markerPosition.y + 68F, textPaint)
        canvas.restore()
    }

    /**
     * White dot of radius RADIUS at the take-off point, with the take-off label 8 px right of and
     * below it.
     */
    private fun drawTakeOff(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL
        strokePaint.color = CustomColor.WHITE
        pj.toPixels(takeOffGeo, takeOffPoint)
        // circle
        canvas.drawCircle(takeOffPoint.x.toFloat(), takeOffPoint.y.toFloat(), RADIUS, strokePaint)

        // info
        val padding = 8F
        DrawUtil.drawBottomText(canvas, takeOffPoint.x + padding, takeOffPoint.y + padding, TEXT_TAKEOFF, CustomColor.WHITE, 16)
    }

    /**
     * Same layout as drawTakeOff with a dot 2 px smaller. If the shared home-point drawable is
     * present, it is centred on the point using half its intrinsic size on each side.
     */
    private fun drawHome(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL
        strokePaint.color = CustomColor.WHITE
        pj.toPixels(homeGeo, homePoint)
        // circle
        canvas.drawCircle(homePoint.x.toFloat(), homePoint.y.toFloat(), RADIUS - 2F, strokePaint)

        // info
        val padding = 8F
        DrawUtil.drawBottomText(canvas, homePoint.x + padding, homePoint.y + padding, TEXT_GOHOME, CustomColor.WHITE, 16)

        RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT?.setBounds(
                homePoint.x - RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT!!.intrinsicWidth / 2,
                homePoint.y - RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT!!.intrinsicHeight / 2,
                homePoint.x + RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT!!.intrinsicWidth / 2,
                homePoint.y + RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT!!.intrinsicHeight / 2)
        RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT?.draw(canvas)
    }

    /**
     * Rebuilds the four edge segments and the centre-to-UAV segment from the current screen rect,
     * so pans, zooms and resizes are reflected on every draw.
     */
    private fun initScreenRect(mapView: MapView, pj: Projection) {
        mapView.getScreenRect(tempScreenRect)
        screenEdges[0] = LineSegment(Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.bottom.toDouble()), Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.top.toDouble()))
        screenEdges[1] = LineSegment(Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.top.toDouble()), Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.top.toDouble()))
        screenEdges[2] = LineSegment(Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.top.toDouble()), Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.bottom.toDouble()))
        screenEdges[3] = LineSegment(Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.bottom.toDouble()), Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.bottom.toDouble()))
        val centerPoint = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavPoint = pj.toPixels(mPosition, uavPoint)
        centerToUavLine = LineSegment(Coordinate(centerPoint.x.toDouble(), centerPoint.y.toDouble()), Coordinate(uavPoint.x.toDouble(), uavPoint.y.toDouble()))
        isInitScreenRect = true
    }

    private var isInitScreenRect: Boolean = false
    /**
     * The path effect is cleared because strokePaint is shared and drawPlanPath leaves a dash
     * effect on it.
     */
    private fun drawTargetLine(canvas: Canvas, pj: Projection) {
        strokePaint.strokeWidth = LINE_STROKE_WIDTH
        strokePaint.pathEffect = null
        strokePaint.color = targetLineColor
        val targetPoint = pj.toPixels(targetGeo, tempPoint)
        val uavPoint = getMarkerPosition()
        canvas.drawLine(targetPoint.x.toFloat(), targetPoint.y.toFloat(), uavPoint.x.toFloat(), uavPoint.y.toFloat(), strokePaint)
        val orientation = mapView.mapOrientation
        // The target icon is anchored at its bottom centre (0.5, 1) and drawn using the map
        // orientation.
        DrawUtil.drawDrawableWithAnchor(canvas, drawableTarget, targetPoint.x.toFloat(), targetPoint.y.toFloat(), 0.5F, 1F, orientation)
    }

    private fun drawBreakPoint(canvas: Canvas, pj: Projection) {
        strokePaint.strokeWidth = CROSS_STROKE_WIDTH
        strokePaint.color = COLOR_RECOVERY_POINT
        pj.toPixels(exceptionGeoPoint, exceptionPoint)
        // draw icon with anchor
        val orientation = mapView.mapOrientation
        DrawUtil.drawDrawableWithAnchor(canvas, drawableError, exceptionPoint.x.toFloat(), exceptionPoint.y.toFloat(), 0.5F, 1F, orientation)
    }

    private val path = Path()
    /**
     * Null or empty input draws nothing. The first point starts the path with moveTo and the
     * others extend it with lineTo, using a dash of 8 px on and 4 px off.
     */
    private fun drawPlanPath(canvas: Canvas, pj: Projection, points: List<LatLngAlt>?) {
        if (points == null) return
        if (points.isEmpty()) return
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 2F
        strokePaint.color = Color.WHITE
        strokePaint.pathEffect = DashPathEffect(floatArrayOf(8F, 4F, 8F, 4F), 1F)
        var isMoveTo = true
        // rewind clears the reused Path without freeing its memory, so repeated calls allocate no
        // new path.
        path.rewind()
        val size = points.size
        for (index in 0 until size) {
            val point = points[index]
            val planPoint = pj.toPixels(GeoPoint(point.latitude, point.longitude), tempPoint)
            if (isMoveTo) {
                path.moveTo(planPoint.x.toFloat(), planPoint.y.toFloat())
                isMoveTo = false
            } else {
                path.lineTo(planPoint.x.toFloat(), planPoint.y.toFloat())
            }
        }

        canvas.drawPath(path, strokePaint)
    }

    /**
     * Runs at the start of every draw, so the marker always reflects the current Uav state,
     * including the icon chosen by online status.
     */
    private fun loadUavInfo(uav: Uav) {
        name = uav.name
        index = uav.index
        icon = if (uav.isOnline()) {
            drawableOnline
        } else {
            drawableOffline
        }
        setPosition(uav.fcData.latitude, uav.fcData.longitude)
        setHeading(uav.fcData.heading)
        homeGeo.latitude = uav.fcData.homeLatitude
        homeGeo.longitude = uav.fcData.homeLongitude
        takeOffGeo.latitude = uav.fcData.takeoffLatitude
        takeOffGeo.longitude = uav.fcData.takeoffLongitude
        isShowHome = true
        isShowTakeOff = true
        isShowExceptionPoint = false
    }

    private fun setPosition(lat: Double, lng: Double) {
        position = GeoPoint(lat, lng)
    }

    /**
     * The heading is stored as the marker rotation, which also enters the label angle in drawName,
     * drawIndex and drawRtk.
     */
    private fun setHeading(heading: Double) {
        rotation = heading.toFloat()
    }

    fun setShowHome(showHome: Boolean) {
        this.isShowHome = showHome
    }

    fun setShowTakeOff(showTakeOff: Boolean) {
        this.isShowTakeOff = showTakeOff
    }

    /**
     * Changes targetGeo in place; it is shown on the next draw only if setShowTarget(true) was
     * called and zoom is above 17.
     */
    fun setTarget(lat: Double, lng: Double) {
        targetGeo.latitude = lat
        targetGeo.longitude = lng
    }

    /**
     * Applies at the next drawTargetLine; textPaint keeps the colour it was given in init.
     */
    fun setTargetLineColor(targetLineColor: Int) {
        this.targetLineColor = targetLineColor
    }

    fun setShowTarget(show: Boolean) {
        this.isShowTarget = show
    }

    /**
     * Draws an X of two diagonals across a 30×30 px square centred on position.
     */
    private fun drawCross(canvas: Canvas, position: Point, paint: Paint) {
        val x1 = position.x - CROSS_BOUNDARY_WIDTH / 2
        val x2 = position.x + CROSS_BOUNDARY_WIDTH / 2
        val y1 = position.y - CROSS_BOUNDARY_WIDTH / 2
        val y2 = position.y + CROSS_BOUNDARY_WIDTH / 2
        canvas.drawLine(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), paint)
        canvas.drawLine(x2.toFloat(), y1.toFloat(), x1.toFloat(), y2.toFloat(), paint)
    }

    /**
     * The listener is notified only when the enlarged hit test succeeds, and the hit result is
     * returned so that a hit consumes the long press.
     */
    override fun onLongPress(event: MotionEvent?, mapView: MapView?): Boolean {
        val hitTest = hitTest(event, mapView)
        if (hitTest) {
            overlayLongClickListener?.onLongClick(this)
        }
        return hitTest
    }

    /**
     * Grows the icon bounds by 50 px on every side for the base hit test, then puts the original
     * bounds back so drawing is not affected. Example: (100,100,148,148) is tested as
     * (50,50,198,198).
     */
    override fun hitTest(event: MotionEvent?, mapView: MapView?): Boolean {
        val rect = icon.copyBounds()
        val bounds = Rect(rect.left - 50, rect.top - 50, rect.right + 50, rect.bottom + 50)
        icon.bounds = bounds
        val hitTest = super.hitTest(event, mapView)
        icon.bounds = rect
        return hitTest
    }


    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOnOverlayLongClickListener(listener: OnOverlayLongClickListener) {
        overlayLongClickListener = listener
    }

    override fun remove() {

    }

    override fun invalidate() {

    }

    override fun dispose() {

    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
    }
}
