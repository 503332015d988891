/*
 * Renders survey lands and a home marker onto an osmdroid map canvas. It projects each geographic
 * point to screen pixels through the map's current projection. drawLand is the main entry: it
 * builds the land's boundary path, fills and outlines it, adds reference and finish lines while
 * the land is focused or selected, marks vertices for inspection lands, and centers the name label
 * on the boundary's screen bounds. Drawing goes through one shared Paint, Path and Point, so each
 * step sets its own style, color and width before drawing, and a returned path or point is valid
 * only until the next helper reuses it. calCenter returns the midpoint of a point list's
 * latitude/longitude bounding box.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.text.TextPaint

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.land.RefLine
import com.ralranix.geomatics.repository.model.land.RefPoint
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import timber.log.Timber

import kotlin.math.max
import kotlin.math.min

class LandDrawUtil {
    /**
     * getScreenPoint writes into this point by default, so the point it returns is overwritten by
     * the next call.
     */
    private val tempPoint = Point()
    /**
     * Shared by getBoundPath and drawRefLine, and each of them rewinds it, so a bound path must be
     * drawn and measured before any reference line is built.
     */
    private val tempPath = Path()
    private val tempRect = RectF()

    private val refLineWidth = 4F
    private val boundaryWidth = 6F

    private val refLineColor = 0x9A00FF00.toInt()
    private val boundColor = 0xFFFFFFFF.toInt()
    private val boundSelectedColor = 0xFFFFFF00.toInt()
    private val refLineCompletedColor = CustomColor.COMPLETED
    /**
     * Used only by drawId, which sets text size, stroke width and color on each call; the init
     * block sets the style.
     */
    private val textPaint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = boundColor
    }


    /**
     * Draws a dot of radius 6 px at latLng: a white FILL_AND_STROKE pass with a 4 px stroke
     * reaches 2 px past the orange fill drawn over it, which leaves a white ring. When text is
     * non-null, it is passed to DrawUtil.drawBottomTextWithBorder at y + 6.
     */
    fun drawHomePoint(canvas:Canvas,mapView: MapView,latLng: ILatLng,text:String?){
        val pj = mapView.projection
        val point = getScreenPoint(pj, latLng)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 4F
        paint.color = CustomColor.WHITE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)
        paint.style = Paint.Style.FILL
        paint.color = CustomColor.ORANGE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)
        text?.apply {
            DrawUtil.drawBottomTextWithBorder(canvas, point.x.toFloat(), (point.y + 6).toFloat(), this, 14,
                CustomColor.WHITE, CustomColor.BLACK)
        }
    }

    /**
     * Does nothing for a land with no points. Non-INSPECT lands get a closed, filled polygon;
     * INSPECT lands get an open polyline with no fill and a 16 px dot at each vertex. The name
     * label is drawn last so it sits above the other layers.
     */
    fun drawLand(
        canvas: Canvas,
        mapView: MapView,
        land: Land,
        isFocus: Boolean,
        isSelected: Boolean
    ) {
        Timber.d("drawLand:${land.guid}")
        val pj = mapView.projection

        if (land.points.isEmpty()) {
            return
        }
        val boundPath = getBoundPath(pj, land.points, land.planingType!= PlanningTypeEnum.INSPECT)

        if (boundPath != null) {
            // The label center is taken here because drawRefLine below rewinds the same shared
            // path that boundPath refers to.
            boundPath.computeBounds(tempRect, false)
            val cx = tempRect.centerX()
            val cy = tempRect.centerY()

            // A land counts as surveyed once its local status or its cloud status reaches the
            // given threshold; drawBound then gives it the darker fill.
            drawBound(
                canvas,
                boundPath,
                isFocus,
                isSelected,
                        land.localStatus>=LandLocalState.LOCAL_SURVEY.state||land.cloudStatus>= LandCloudState.FLIGHT_COMPLETE.state,
                        land.planingType==PlanningTypeEnum.INSPECT

            )

            // Reference and finish lines are shown only for a focused or selected land; only GRID
            // plans add the second reference line set.
            if (isSelected || isFocus) {
                paint.strokeWidth = refLineWidth
                drawRefLine(canvas, pj, land.refLine1)

                if (land.planingType == PlanningTypeEnum.GRID) {
                    drawRefLine(canvas, pj, land.refLine2)
                }
                drawFinishLines(canvas,pj,land)
            }

            if(land.planingType==PlanningTypeEnum.INSPECT){
                for (latLng in land.points) {
                    val point = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), null)
                    if (isSelected) {
                        paint.color = boundSelectedColor
                    } else {
                        paint.color = boundColor
                    }
                    paint.style = Paint.Style.FILL
                    drawPoint(canvas, point, 16F, paint)
                }
            }
            land.name?.let {
                drawId(canvas, cx, cy, it,  isFocus, isSelected)
            }
        }
    }


    /**
     * Builds all finish lines into one new path and strokes them once at 12 px in translucent
     * green. Each line starts its own subpath. A line with no points is skipped, and a
     * single-point line adds only a moveTo, which draws nothing.
     */
    private fun drawFinishLines(
        canvas: Canvas,
        pj: Projection,
        land: Land
    ) {
        val finishLines = land.getFinishLines()

        val path = Path()
        path.rewind()
        paint.style = Paint.Style.STROKE
        for (finishLine in finishLines) {
            if (finishLine.points.isEmpty()) {
                continue
            }
            fun calPoint(refPoint: RefPoint):Point{
                return pj.toPixels(GeoPoint(refPoint.lat, refPoint.lng), null)
            }

            val point = calPoint(finishLine.points[0])

            path.moveTo(point.x.toFloat(), point.y.toFloat())

            for (i in 1 until finishLine.points.size) {
                val point = calPoint(finishLine.points[i] )
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
        }
        paint.color = 0x9A00FF00.toInt()
        paint.strokeWidth = 12F
        canvas.drawPath(path, paint)
    }

    /**
     * Fills non-INSPECT bounds with a translucent boundColor from DrawUtil.getAlphaColor, or with
     * half-transparent black once surveyed. It then strokes the outline at boundaryWidth in white,
     * or in yellow when selected, and a focused land gets a second yellow stroke. Returns without
     * drawing if canvas or path is null.
     */
    private fun drawBound(
        canvas: Canvas?,
        boundPath: Path?,
        focus: Boolean,
        selected: Boolean = false,
        surveyed: Boolean,
        inspect: Boolean
    ) {

        if (canvas == null || boundPath == null) {
            return
        }

        val pos = paint

        var strokeColor = if (selected) {
            0xFFFFFF00.toInt()
        } else {
            boundColor
        }
        if (!inspect) {
            var color = DrawUtil.getAlphaColor(boundColor, 32)
            if (surveyed) {
                color = 0x80000000.toInt()
            }

            pos.style = Paint.Style.FILL
            pos.color = color
            canvas.drawPath(boundPath, pos)
        }

        pos.style = Paint.Style.STROKE
        pos.color = strokeColor
        pos.strokeWidth = if (selected) 6F else 3F
        pos.strokeWidth = boundaryWidth
        canvas.drawPath(boundPath, pos)

        if (focus) {
            pos.style = Paint.Style.STROKE
            pos.color = boundSelectedColor
            pos.strokeWidth = boundaryWidth
            canvas.drawPath(boundPath, pos)
        }
    }

    /**
     * Centers the text horizontally on x using its measured width and puts the baseline 9 px below
     * y. The label is yellow when selected or focused and white otherwise.
     */
    private fun drawId(
        canvas: Canvas, x: Float, y: Float, text: String,
        isFocus: Boolean, selected: Boolean
    ) {
        val paint = textPaint

        val width = paint.measureText(text)

        var color = if (selected) {
            boundSelectedColor
        } else {
            if (isFocus) {
                boundSelectedColor
            } else {
                boundColor
            }
        }
        val textSize = 30F

        paint.textSize = textSize
        paint.strokeWidth = 4F
        paint.color = Color.BLACK


        val left = x - width / 2
        val top = y + 9

        // Black outline first, then the fill color on top
        canvas.drawText(text, left, top, textPaint)

        // A zero stroke width means a hairline stroke, so this second pass is close to a plain
        // glyph fill in the label color.
        paint.strokeWidth = 0F
        paint.color = color

        canvas.drawText(text, left, top, textPaint)
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * Strokes all reference lines as one path. Each RefLine begins a new subpath with moveTo, so
     * separate lines are not joined to each other. Returns early for a null or empty list, and a
     * RefLine with no points adds nothing.
     */
    private fun drawRefLine(canvas: Canvas, pj: Projection, refLines: List<RefLine>?) {
        if (refLines.isNullOrEmpty())
            return
        val paint = paint
        val path = tempPath
        path.rewind()

        for (refLine in refLines) {
            var init = false
            for (refPoint in refLine.points) {
                val point = pj.toPixels(GeoPoint(refPoint.lat, refPoint.lng), null)

                if (init) {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                    init = true
                }
            }
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(path, paint)
    }

    /**
     * Returns null for an empty list. Otherwise it returns the shared tempPath traced through
     * every projected vertex, closed back to the first vertex when closed is true.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>, closed: Boolean): Path? {
        val size = bound.size

        if (size == 0)
            return null
        val path = tempPath

        val p = pj.toPixels(GeoPoint(bound[0].latitude, bound[0].longitude), null)
        path.rewind()
        path.moveTo(p.x.toFloat(), p.y.toFloat())

        for (i in 1 until size) {
            val point = pj.toPixels(GeoPoint(bound[i].latitude, bound[i].longitude), null)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        if (closed) {
            path.close()
        }
        return path
    }

    /**
     * Produces latLngs.size + 1 pixel coordinates that end by repeating the first, forming a
     * closed ring. For an empty list, the single slot stays null.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)

        for (i in latLngs.indices) {
            val position = latLngs[i]
            val point = pj.toPixels(GeoPoint(position.latitude, position.longitude), null)
            coordinates[i] = Coordinate(point.x.toDouble(), point.y.toDouble())
        }
        coordinates[latLngs.size] = coordinates[0]
        return coordinates
    }

    /**
     * Pass null as reuse to get a fresh Point instead of the shared tempPoint.
     */
    private fun getScreenPoint(
        pj: Projection,
        pos: ILatLng,
        reuse: Point? = tempPoint
    ): Point {
        val gp = GeoPoint(pos.latitude, pos.longitude)
        return pj.toPixels(gp, reuse)
    }

    companion object {
        const val VISIBLE_ZOOM = 14

        private const val STROKE_WIDTH = 2F

        /**
         * Returns the center of the bounding box, not an average of the points: (10, 20) and (12,
         * 26) give (11, 23). Null or empty input gives null.
         */
        fun calCenter(points: List<ILatLng>?): ILatLng? {
            if (points.isNullOrEmpty()) {
                return null
            } else {
                var minLon = Double.MAX_VALUE
                // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive
                // double and would lose to any negative coordinate.
                var maxLon = -Double.MAX_VALUE
                var minLat = Double.MAX_VALUE
                var maxLat = -Double.MAX_VALUE

                for (point in points) {
                    val lat = point.latitude
                    val lon = point.longitude
                    minLat = min(minLat, lat)
                    minLon = min(minLon, lon)
                    maxLat = max(maxLat, lat)
                    maxLon = max(maxLon, lon)

                }

                return LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)
            }
        }
    }
}
