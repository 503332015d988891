/*
 * Draws a measuring sketch over the map. The points in data are projected to screen pixels on
 * every frame and drawn as a translucent filled area, white-ringed dots, solid segments labelled
 * with their lengths, and a dashed closing edge from the last point back to the first. The
 * osmdroid draw pass rotates the canvas against the map's orientation before calling draw(canvas,
 * map), and foregroundDraw adds the crosshair and a one-line area and total-length summary. One
 * Paint, one Path and two LatLng objects are shared by all helpers, so each helper sets every
 * paint property it relies on before drawing.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path

import com.vividsolutions.jts.algorithm.Angle
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.tool.MeasureData
import com.ralranix.agri.map.osmdroid.tool.OsmMapProvider
import com.ralranix.agri.map.osmdroid.tool.SimpleCrossDrawing
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point

import org.osmdroid.views.MapView

class OsmMeasureToolOverlay(val map: IMap) : OsmOverlay(map), IMapForegroundOverlay {
    /**
     * Points to measure; when null, only the crosshair is drawn.
     */
    var data: MeasureData? = null
    /**
     * Density factors are read from the view's display metrics in init, falling back to 1. For
     * example, dp2px turns a 2 dp stroke into 6 px on a 3.0-density screen.
     */
    private var dp = 1f
    private var sp = 1f
    private val crossDrawing = SimpleCrossDrawing(OsmMapProvider(map))
    var lineColor: Int = 0xFFFF7F44.toInt()
    /**
     * Stroke width, text size and point radius are in dp and are converted by dp2px at draw time.
     */
    var lineStrokeWidth = 2f
    var lineTextSize = 10f
    var lineTextColor: Int = 0xFFFFFFFF.toInt()
    var dotLineColor: Int = 0xFFFFCC44.toInt()
    /**
     * Copies lineColor's value at construction; changing lineColor later leaves pointColor
     * unchanged.
     */
    var pointColor: Int = lineColor
    var pointRadius = 2f
    var areaVisible = true
    var density = 1f
    /**
     * Reused screen-point holders, reassigned from each projection call.
     */
    private var pointA: IPoint = Point()
    private var pointB: IPoint = Point()
    /**
     * Scratch coordinates reused for every distance computation, so labelling segments does not
     * create new LatLng objects.
     */
    private val tmpLatLngA = LatLng(0.0, 0.0)
    private val tmpLatLngB = LatLng(0.0, 0.0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tmpPath = Path()
    var areaSizePrefix = "面积："
    var lengthPrefix = "长度："
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        dp = map.view.context?.resources?.displayMetrics?.density ?: 1f
        sp = map.view.context?.resources?.displayMetrics?.scaledDensity ?: 1f
        // The summary text is 12 sp regardless of lineTextSize.
        textPaint.textSize = 12 * sp
        textPaint.color = lineTextColor
    }

    fun dp2px(f: Float): Float {
        return dp * f
    }

    override fun dispose() {
        // NOOP
    }


    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (canvas == null || mapView == null) {
            return
        }

        // Rotating by the negative map orientation around the centre pixel, then restoring, limits
        // that rotation to this overlay's drawing.
        val center = mapView.projection.toPixels(mapView.mapCenter, null)

        canvas.save()
        canvas.rotate(-mapView.mapOrientation, center.x.toFloat(), center.y.toFloat())
        draw(canvas, map)
        canvas.restore()
    }

    /**
     * Runs in the map's foreground pass: draws the crosshair, then the area and length summary.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val projection = map.projection

        crossDrawing.draw(canvas)

        data?.let {
            // Tracks the largest pixel y, which is the lowest point on screen, and the sum of x
            // values to place the summary; any on-screen point beats the large negative start.
            var maxY = -99999999.0
            var avgX = 0.0
            for (i in 0 until it.size()) {
                val point = projection.toPixels(it.get(i))
                avgX += point.x
                if (point.y > maxY) {
                    maxY = point.y.toDouble()
                }
            }

            // The summary needs at least three points, the same threshold that draw uses for the
            // area fill.
            if (it.size() > 2) {
                projection.toPixels(map.center)
                val s1 = areaSizePrefix + it.formatAreaSize(it.getAreaSize())
                val s2 = lengthPrefix + it.formatDistance(it.getDistance())
                val s = s1 + "  " + s2
                val measureText = textPaint.measureText(s)
                // text centred horizontally on the points, just below the lowest one
                val x = avgX / it.size() - measureText / 2
                // The baseline sits 16 dp below the lowest point; for example, maxY 400 at density
                // 2 gives 432.
                val y = maxY + 16 * dp
                // The text is drawn twice: first a translucent black stroked copy 2 sp wide as a
                // halo, then a white fill on top, so it stays readable over the map.
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = 2 * sp
                textPaint.color = 0x40000000
                canvas.drawText(
                    s,
                    x.toFloat(),
                    y.toFloat(),
                    textPaint
                )
                textPaint.style = Paint.Style.FILL
                textPaint.color = 0xffffffff.toInt()
                canvas.drawText(
                    s,
                    x.toFloat(),
                    y.toFloat(),
                    textPaint
                )
            }
        }
    }

    /**
     * Renders the geometry in pixel space with the current projection; the osmdroid draw calls it
     * after rotating the canvas.
     */
    fun draw(canvas: Canvas, map: IMap) {
        data?.let {
            val projection = map.projection
            // The area fill and the closing edge both need areaVisible and three or more points.
            val drawArea = areaVisible && it.size() > 2
            if (drawArea) {
                paint.color = 0x40000000
                paint.style = Paint.Style.FILL
                // The Path is shared with drawDotLine, so it is rewound before the polygon is
                // built; Canvas fills an open path as if it were closed.
                tmpPath.rewind()
                for (i in 0 until it.size()) {
                    pointA = projection.toPixels(it.get(i))
                    if (i == 0) {
                        tmpPath.moveTo(pointA.x.toFloat(), pointA.y.toFloat())
                    } else {
                        tmpPath.lineTo(pointA.x.toFloat(), pointA.y.toFloat())
                    }
                }
                canvas.drawPath(tmpPath, paint)
            }
            // Dots are drawn before the segments, so the segment lines are painted over them.
            if (!it.isEmpty()) {
                for (i in 0 until it.size()) {
                    drawPoint(canvas, projection.toPixels(it.get(i)))
                }
            }
            // Walks consecutive pairs: from the second point on, each point draws a segment from
            // the previous one and labels it with the length computeDistance returns for the pair.
            var last: ILatLng? = null
            for (i in 0 until it.size()) {
                val gcj =  it.get(i)
                if (last != null) {
                    val a = last
                    val b = gcj
                    pointA = projection.toPixels(a)
                    pointB = projection.toPixels(b)
                    drawLine(canvas, pointA, pointB, paint)
                    // Copies both ends into the scratch LatLng objects passed to computeDistance.
                    tmpLatLngA.setLatitude(last.getLatitude())
                    tmpLatLngA.setLongitude(last.getLongitude())
                    tmpLatLngB.setLatitude(gcj.getLatitude())
                    tmpLatLngB.setLongitude(gcj.getLongitude())
                    val x1 = pointA.x
                    val x2 = pointB.x
                    val y1 = pointA.y
                    val y2 = pointB.y
                    val line = LineSegment(x1, y1, x2, y2)
                    // Angle.angle gives the direction from the first to the second pixel point in
                    // radians. Because screen y grows downwards, (0,0) to (100,100) yields 45°,
                    // and rotating the canvas by that angle aligns the label with the segment.
                    val rotate = Math.toDegrees(Angle.angle(Coordinate(x1, y1), Coordinate(x2, y2)))
                    val x: Double = line.midPoint().x
                    val y: Double = line.midPoint().y
                    val s = it.formatDistance(it.computeDistance(arrayListOf(tmpLatLngA, tmpLatLngB)))
                    canvas.save()
                    canvas.rotate(rotate.toFloat(), x.toFloat(), y.toFloat())
                    // The label is centred on the segment midpoint and lifted 4 dp so it sits
                    // above the line.
                    drawText(
                        canvas,
                        s,
                        x.toFloat(),
                        y.toFloat() - dp2px(4f),

                        )
                    canvas.restore()
                }
                last = gcj
            }
            // Closing edge from the last point back to the first: dashed, and labelled at its
            // midpoint without rotation.
            if (drawArea) {
                pointA = projection.toPixels(it.get(it.size() - 1))
                pointB = projection.toPixels(it.get(0))
                drawDotLine(canvas, pointA, pointB, paint)
                tmpLatLngA.setLatitude(it.get(it.size() - 1).getLatitude())
                tmpLatLngA.setLongitude(it.get(it.size() - 1).getLongitude())
                tmpLatLngB.setLatitude(it.get(0).getLatitude())
                tmpLatLngB.setLongitude(it.get(0).getLongitude())
                // Midpoint of the two ends; for example, x values 300 and 100 give 300 - 100 =
                // 200.
                val x = pointA.x - (pointA.x - pointB.x) / 2
                val y = pointA.y - (pointA.y - pointB.y) / 2
                val s = it.formatDistance(it.computeDistance(arrayListOf(tmpLatLngA, tmpLatLngB)))
                drawText(
                    canvas,
                    s,
                    x.toFloat(),
                    y.toFloat(),
                )
            }
        }
    }


    private fun drawLine(canvas: Canvas, a: IPoint, b: IPoint, paint: Paint) {
        // Style, width and colour are set here because the same paint also serves the fill, dots
        // and labels.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(lineStrokeWidth)
        paint.color = lineColor
        canvas.drawLine(a.x.toFloat(), a.y.toFloat(), b.x.toFloat(), b.y.toFloat(), paint)
    }

    private fun drawDotLine(canvas: Canvas, a: IPoint, b: IPoint, paint: Paint) {
        paint.style = Paint.Style.STROKE
        // 8 px dash and 4 px gap, in raw pixels rather than dp.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        paint.strokeWidth = dp2px(lineStrokeWidth)
        paint.color = dotLineColor
        tmpPath.rewind()
        tmpPath.moveTo(a.x.toFloat(), a.y.toFloat())
        tmpPath.lineTo(b.x.toFloat(), b.y.toFloat())
        canvas.drawPath(tmpPath, paint)
        // Cleared so that later lines and text drawn with the shared paint are not dashed.
        paint.pathEffect = null
    }

    /**
     * Draws a white circle stroked at line width, then fills the same radius with pointColor. The
     * stroke extends half its width past the radius, which leaves a white ring around a coloured
     * dot.
     */
    private fun drawPoint(canvas: Canvas, point: IPoint) {
        val radius = dp2px(pointRadius)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = 0xffffffff.toInt()
        paint.strokeWidth = dp2px(lineStrokeWidth)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
        paint.style = Paint.Style.FILL
        paint.color = pointColor
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float) {
        paint.textSize = dp2px(lineTextSize)
        // Shifts left by half the text width to centre the text on x.
        val dx = x - paint.measureText(text) / 2
        paint.style = Paint.Style.FILL_AND_STROKE
        // Same halo technique as the summary: a 3 dp translucent black outline under a
        // lineTextColor fill.
        paint.strokeWidth = dp2px(3f)
        paint.color = 0x40000000
        canvas.drawText(text, dx, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = lineTextColor
        canvas.drawText(text, dx, y, paint)
    }
}
