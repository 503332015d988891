/*
 * Draws land parcels onto an osmdroid map canvas. drawLand projects a Land's lat/lng points to
 * screen pixels and builds a boundary path, which drawBound fills and strokes. When the parcel is
 * selected or focused, it adds reference lines and finished lines. Inspection plans also get
 * vertex dots, and a name label is centred on the boundary. One Paint, one TextPaint, one Path,
 * one RectF and one Point are reused across calls, so each step restyles the paint before drawing
 * and calls must not overlap. Companion helpers compute a bounding-box centre, draw outlined text
 * and replace a colour's alpha.
 */
package com.ralranix.geomatics.map.utils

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
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.max
import kotlin.math.min

class LandDrawUtil{
    /**
     * Default output of getScreenPoint, so the Point it returns is overwritten by the next call
     * that uses the default.
     */
    private val tempPoint = Point(0, 0)
    /**
     * Shared by getBoundPath and drawRefLine, which both rewind it; the boundary path is lost once
     * drawRefLine runs.
     */
    private val tempPath = Path()
    private val tempRect = RectF()

    private val refLineWidth = 4f
    private val boundaryWidth = 6f

    private val refLineColor = (0x9A00FF00).toInt()
    private val boundColor = (0xFFFFFFFF).toInt()
    private val boundSelectedColor = (0xFFFFFF00).toInt()
    /**
     * Read once at construction; later changes to CustomColor.COMPLETED do not reach it.
     */
    private val refLineCompletedColor = CustomColor.COMPLETED


    /**
     * FILL_AND_STROKE lets drawId thicken glyphs through strokeWidth for its outline layer.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = boundColor
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    companion object {
        const val VISIBLE_ZOOM = 14
        private const val  STROKE_WIDTH = 2f
        /**
         * 计算几何线的中心点
         */
        fun calCenter(points: List<ILatLng>?): ILatLng? {
            points ?: return null
            if (points.isEmpty()) return null
            var minLat = Double.MAX_VALUE
            var minLng = Double.MAX_VALUE
            // -Double.MAX_VALUE is the lowest double; Double.MIN_VALUE would be the smallest
            // positive value, which is wrong for a running maximum.
            var maxLat = -Double.MAX_VALUE
            var maxLng = -Double.MAX_VALUE
            points.forEach {
                minLat = min(minLat, it.latitude)
                minLng = min(minLng, it.longitude)
                maxLat = max(maxLat, it.latitude)
                maxLng = max(maxLng, it.longitude)
            }

            return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
        }

        // Draws the text twice at the same spot: first FILL_AND_STROKE in borderColor, then FILL
        // in textColor on top, leaving a border ring around the glyphs. The text is centred on x
        // and hangs below y.
        fun drawBottomTextWithBorder(
            cacheCanvas: Canvas,
            x: Float,
            y: Float,
            text: String,
            textSize: Int,
            textColor: Int,
            borderColor: Int
        ) {
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            val textWidth = textPaint.measureText(text)

            // 绘制边界
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.textSize = textSize.toFloat()
            textPaint.strokeWidth = STROKE_WIDTH
            textPaint.color = borderColor
            // The baseline sits textSize + 6 px below y, e.g. y=100 with textSize 14 gives a
            // baseline of 120.
            cacheCanvas.drawText(text, x - textWidth / 2, y + textSize.toFloat() + 6f, textPaint)
            // 绘制填充
            textPaint.style = Paint.Style.FILL
            textPaint.color = textColor
            cacheCanvas.drawText(text, x - textWidth / 2, y + textSize.toFloat() + 6f, textPaint)
        }

        /**
         * 获取具有改变透明度的Color
         */
        fun getAlphaColor(sourceColor: Int, alpha: Int): Int {
            // Keeps the RGB bits and puts the low 8 bits of alpha in the top byte; the masks don't
            // overlap, so xor acts as or. For example, 0xFFFFFFFF with alpha 32 gives 0x20FFFFFF.
            return ((sourceColor and 0x00FFFFFF) xor (alpha.shl(24) and 0xFF000000.toInt()))
        }
    }


    /**
     * The 4 px stroke on a radius-6 circle reaches out to radius 8. The fill that follows covers
     * radius 6, leaving a white ring from 6 to 8 around the ORANGE centre.
     */
    fun drawHomePoint(canvas: Canvas, mapView: MapView, latLng: ILatLng, text: String?) {
        val projection = mapView.projection as Projection
        val p = getScreenPoint(projection, latLng)
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 4f
            color = CustomColor.WHITE
        }
        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 6F, paint)
        paint.apply {
            style = Paint.Style.FILL
            color = CustomColor.ORANGE
        }
        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 6F, paint)

        if (text != null)
            // The label starts 6 px lower, at the circle's edge, so the text clears the dot.
            drawBottomTextWithBorder(
                canvas, p.x.toFloat(), p.y.toFloat() + 6, text, 14,
                CustomColor.WHITE, CustomColor.BLACK
            )
    }

    /**
     * Draws in order: fill and outline, then reference and finished lines when selected or
     * focused, then inspection vertex dots, then the name label, each painting over the previous
     * layers.
     */
    fun drawLand(
        canvas: Canvas,
        mapView: MapView,
        land: Land,
        isFocus: Boolean,
        isSelected: Boolean
    ) {

        LogUtils.d("drawLand:${land.guid}")
        val projection = mapView.projection as Projection
        if (land.points.isEmpty()) return

        // INSPECT plans are drawn as open polylines; every other planning type is a closed
        // polygon.
        val isClosed = land.planingType != PlanningTypeEnum.INSPECT

        //画一个地块边界
        val boundPath = getBoundPath(projection, land.points, isClosed) ?: return

        //获取的中心点用户绘制Id
        boundPath.computeBounds(tempRect, false)
        val centerX = tempRect.centerX()
        val centerY = tempRect.centerY()

        //画边界
        drawBound(
            canvas,
            boundPath,
            isFocus,
            isSelected,
            land.localStatus >= LandLocalState.LOCAL_SURVEY.state || land.cloudStatus >= LandCloudState.FLIGHT_COMPLETE.state,
            land.planingType == PlanningTypeEnum.INSPECT
        )

        if (isSelected || isFocus) {
            paint.strokeWidth = refLineWidth
            //画参考线1
            drawRefLine(canvas, projection, land.refLine1)
            // Only GRID plans have a second set of reference lines drawn.
            if (land.planingType == PlanningTypeEnum.GRID) {
                //画参考线2
                drawRefLine(canvas, projection, land.refLine2)
            }
            drawFinishLines(canvas, projection, land)
        }

        if (land.planingType == PlanningTypeEnum.INSPECT) {
            // Each vertex of an inspection plan gets a filled radius-16 dot, coloured by the
            // selection state.
            land.points.forEach {
                val p = projection.toPixels(GeoPoint(it.latitude, it.longitude), null)
                if (isSelected) {
                    paint.color = boundSelectedColor
                } else {
                    paint.color = boundColor
                }
                paint.style = Paint.Style.FILL
                drawPoint(canvas, p, 16f, paint)
            }
        }

        // The label is skipped when name is null and sits at the boundary's bounding-box centre.
        land.name?.apply {
            drawId(canvas, centerX, centerY, this, isFocus, isSelected)

        }
    }

    /**
     * Gathers all finish lines into one local Path, starting each with moveTo so they stay
     * separate subpaths. It strokes them at refLineWidth * 3 = 12 px with the same ARGB value as
     * refLineColor.
     */
    private fun drawFinishLines(canvas: Canvas, pj: Projection, land: Land) {
        val finishLines = land.getFinishLines()
        val path = Path()
        path.rewind()
        var p: Point
        paint.apply {
            style = Paint.Style.STROKE
        }

        for (finishLine in finishLines) {
            // Lines with no points are skipped, which avoids indexing points[0].
            if (finishLine.points.isEmpty()) continue
            var rp = finishLine.points[0]
            // One GeoPoint per line is reused by mutating its latitude and longitude for each
            // later point.
            val tempPoint = GeoPoint(rp.lat, rp.lng)
            p = pj.toPixels(tempPoint, null)
            path.moveTo(p.x.toFloat(), p.y.toFloat())
            for (i in 1 until finishLine.points.size) {
                rp = finishLine.points[i]
                tempPoint.latitude = rp.lat
                tempPoint.longitude = rp.lng
                p = pj.toPixels(tempPoint, null)
                path.lineTo(p.x.toFloat(), p.y.toFloat())
            }
        }

        paint.color = 0x9A00FF00.toInt()
        paint.strokeWidth = refLineWidth * 3
        canvas.drawPath(path, paint)
    }

    /**
     * Non-inspection parcels are filled first. Then the outline is stroked, and focus adds a
     * second stroke in boundSelectedColor over it. A null canvas or path draws nothing.
     */
    private fun drawBound(
        canvas: Canvas?,
        boundPath: Path?,
        focus: Boolean,
        selected: Boolean = false,
        surveyed: Boolean,
        inspect: Boolean
    ) {
        if (canvas == null || boundPath == null) return
        //测绘边界框
        val painter = paint
        // This local shadows the field, so the later stroke uses it; selection switches to the
        // same value as boundSelectedColor.
        val boundColor = if (selected) 0xFFFFFF00.toInt() else boundColor
        painter.apply {
            if (!inspect) {
                // this@LandDrawUtil reaches the field past the local shadow, so the fill tint
                // stays based on the unselected colour even when the parcel is selected.
                val bgColor = getAlphaColor(this@LandDrawUtil.boundColor, 32)
                val fillColor = if (surveyed) 0x80000000.toInt() else bgColor
                style = Paint.Style.FILL
                color = fillColor
                canvas.drawPath(boundPath, this)
            }

            style = Paint.Style.STROKE
            color = boundColor
            strokeWidth = if (selected) 6f else 3f
            strokeWidth = boundaryWidth
            canvas.drawPath(boundPath, this)
        }
        if (focus) {
            painter.apply {
                style = Paint.Style.STROKE
                color = boundSelectedColor
                strokeWidth = boundaryWidth
                canvas.drawPath(boundPath, this)
            }
        }
    }

    /**
     * Draws the name in two layers at the same place: a 4 px black outline, then the fill colour.
     * The text is centred horizontally by its measured width, with the baseline 9 px below y.
     */
    private fun drawId(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        isFocus: Boolean,
        selected: Boolean
    ) {
        val textPaint = textPaint

        val strokeColor = Color.BLACK
        val fillColor = if (selected || isFocus) boundSelectedColor else boundColor
        val textSize = 30f
        val textWidth = textPaint.measureText(text)

        textPaint.textSize = textSize
        // Bottom layer
        textPaint.strokeWidth = 4f
        textPaint.color = strokeColor
        canvas.drawText(text, x - textWidth / 2, y + 9f, textPaint)

        // Top layer
        textPaint.strokeWidth = 0f
        textPaint.color = fillColor
        canvas.drawText(text, x - textWidth / 2, y + 9f, textPaint)

    }

    private fun drawPoint(canvas: Canvas, p: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), radius, paint);
    }

    //画参考线
    private fun drawRefLine(canvas: Canvas, pj: Projection, refLines: List<RefLine>?) {
        if (refLines.isNullOrEmpty()) return
        val painter = paint
        val tempPath = tempPath
        tempPath.rewind()
        for (refLine in refLines) {
            var isFirst = true
            for (point in refLine.points) {
                val tempPoint = GeoPoint(point.lat, point.lng)
                val p = pj.toPixels(tempPoint, null)
                if (isFirst) {
                    tempPath.moveTo(p.x.toFloat(), p.y.toFloat())
                    isFirst = false
                } else tempPath.lineTo(p.x.toFloat(), p.y.toFloat())
            }
        }
        painter.apply {
            style = Paint.Style.STROKE
            strokeWidth = refLineWidth
            color = refLineColor
            canvas.drawPath(tempPath, this)
        }
    }

    //获取边界
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>, isClosed: Boolean): Path? {
        var p: Point
        if (bound.isEmpty()) return null
        val tempPath = tempPath
        var ll = bound[0]
        val tempPoint = GeoPoint(ll.latitude, ll.longitude)
        p = pj.toPixels(tempPoint, null)
        tempPath.rewind()
        tempPath.moveTo(p.x.toFloat(), p.y.toFloat())

        for (i in 1 until bound.size) {
            ll = bound[i]
            tempPoint.latitude = ll.latitude
            tempPoint.longitude = ll.longitude
            p = pj.toPixels(tempPoint, null)
            tempPath.lineTo(p.x.toFloat(), p.y.toFloat())
        }
        if (isClosed)
            tempPath.close()
        return tempPath
    }

    /**
     * Builds n+1 pixel coordinates whose last entry is the same object as the first, closing the
     * ring; 3 points give 4 entries.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        var p: Point
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)
        for (i in latLngs.indices) {
            val tempPoint = GeoPoint(latLngs[i].latitude, latLngs[i].longitude)
            p = pj.toPixels(tempPoint, null)
            coordinates[i] = Coordinate(p.x.toDouble(), p.y.toDouble())
        }
        coordinates[latLngs.size] = coordinates[0]
        return coordinates
    }

    /**
     * With the default reuse, the returned Point is the shared tempPoint.
     */
    private fun getScreenPoint(mapProjection: Projection, pos: ILatLng, reuse: Point? = tempPoint): Point {
        return mapProjection.toPixels(GeoPoint(pos.latitude, pos.longitude), reuse)
    }
}
