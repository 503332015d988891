/*
 * Turns lists of geographic points into screen-space shapes through an osmdroid Projection, and
 * draws arrows, anchored drawables, crosses and outlined text onto an Android Canvas. Each vertex
 * goes from ILatLng to GeoPoint to pixels in getScreenPoint, which getPath and getCoordinates call
 * once per point. The object keeps shared mutable state: one text Paint, one stroke Paint and one
 * arrow Drawable. Each draw call overwrites their bounds, colors or styles, so a call must not
 * rely on settings left by another call, and calls from several threads at once would interfere.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection

object DrawUtil {

    private const val WAYPOINT_RADIUS = 5f

    /**
     * Resolved from resources once, when the object is first used.
     */
    var COLOR_GREEN = Res.getColor(R.color.geosurvey_color_green)
    var COLOR_YELLOW = Res.getColor(R.color.geosurvey_color_yellow)
    var COLOR_ORANGE = Res.getColor(R.color.geosurvey_color_orange)
    var COLOR_BLUE = Res.getColor(R.color.geosurvey_color_blue)
    var COLOR_WHITE = Res.getColor(R.color.geosurvey_color_white)
    var COLOR_CYAN = Res.getColor(R.color.geosurvey_color_cyan)
    var COLOR_GREY = Res.getColor(R.color.geosurvey_color_grey)

    /**
     * Shared instance whose bounds and color filter drawArrowOnLine overwrites on every call.
     */
    var DRAWABLE_ARROW = Res.getDrawable(R.mipmap.ic_map_arrow)




    /**
     * Returns null for an empty list. Otherwise it returns a closed polygon path in screen pixels.
     * If reuse is given, that same path is rewound and returned. A single point yields a path with
     * only a moveTo.
     */
    fun getPath(pj: Projection, bound: List<ILatLng>, reuse: Path?): Path? {
        if (bound.isEmpty()) {
            return null
        }
        val ret: Path = reuse ?: Path()
        val sz: Int = bound.size
        val temp: Point = getScreenPoint(pj, bound[0], null)
        ret.rewind()
        ret.moveTo(temp.x.toFloat(), temp.y.toFloat())
        for (i in 1 until sz) {
            val point: Point = getScreenPoint(pj, bound[i], null)
            ret.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        ret.close()
        return ret
    }

    /**
     * Returns an array one longer than the input, with the last slot holding the same Coordinate
     * object as the first, so the ring is closed. For example, three points give four entries, and
     * entry 3 is entry 0. An empty list gives a one-element array holding null.
     */
    fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)
        val sz: Int = latLngs.size
        for (i in 0 until sz) {
            val point: Point = getScreenPoint(pj, latLngs[i], null)
            coordinates[i] = Coordinate(point.x.toDouble(), point.y.toDouble())
        }
        coordinates[latLngs.size] = coordinates[0]

        return coordinates
    }


    // Replaces the alpha byte of the color
    fun getAlphaColor(sourceColor: Int, alpha: Int): Int {
        // The masks keep the RGB bits and put alpha in the top byte, e.g. 0xFF00FF00 with alpha
        // 0x80 gives 0x8000FF00. Only alpha's low 8 bits survive the shift, so 256 acts like 0.
        return sourceColor and 0x00FFFFFF or (alpha shl 24)
    }

    /**
     * Passing a reuse Point lets the projection fill it instead of allocating a new one.
     */
    fun getScreenPoint(pj: Projection, wp: ILatLng, reuse: Point?): Point {
        val gp = GeoPoint(wp.latitude, wp.longitude)

        return pj.toPixels(gp, reuse)
    }

    /**
     * anchorX and anchorY are fractions of the intrinsic size. For example, a 20x40 drawable with
     * anchor (0.5, 1.0) gets the offset bounds (-10, -40, 10, 0), so its bottom center lands on
     * (x, y).
     */
    fun drawDrawableWithAnchor(canvas: Canvas, drawable: Drawable, x: Float, y: Float,
                               anchorX: Float, anchorY: Float, rotationOnScreen: Float) {
        val width: Int = drawable.intrinsicWidth
        val height: Int = drawable.intrinsicHeight
        val shiftX = (anchorX * width).toInt()
        val shiftY = (anchorY * height).toInt()
        val copyBound: Rect = Rect(0, 0, width, height)
        copyBound.offset(-shiftX, -shiftY)
        drawable.bounds = copyBound
        if (rotationOnScreen == 0f) {
            drawable.setBounds((x + copyBound.left).toInt(), (y + copyBound.top).toInt(), (x + copyBound.right).toInt(), (y + copyBound.bottom).toInt())
            drawable.draw(canvas)
        } else {
            canvas.save()
            // Rotates around the anchor point, so the drawable turns about the spot it is pinned
            // to.
            canvas.rotate(-rotationOnScreen, x, y)
            drawable.copyBounds(copyBound)
            drawable.setBounds((x + copyBound.left).toInt(), (y + copyBound.top).toInt(), (x + copyBound.right).toInt(), (y + copyBound.bottom).toInt())
            drawable.draw(canvas)
            // Puts back the anchor-relative bounds, whereas the unrotated branch leaves the
            // drawable holding its on-screen bounds.
            drawable.bounds = copyBound
            canvas.restore()
        }
    }

    private val triangleRotateMatrix = Matrix()

    /**
     * Draws the arrow at 75% of its intrinsic size times scale, centered on the segment midpoint.
     * With an intrinsic width of 40 and scale 1 the arrow is 30 wide, and nothing is drawn unless
     * v is at least 90 long.
     */
    fun drawArrowOnLine(canvas: Canvas, from: Point, to: Point, color: Int, scale: Float) {
        val arrowWidth = DRAWABLE_ARROW!!.intrinsicWidth * 0.75f * scale
        val arrowHeight = DRAWABLE_ARROW!!.intrinsicHeight * 0.75f * scale
        val v = Vector.subtract(com.dorravia.support.geo.Point(from.x, from.y), com.dorravia.support.geo.Point(to.x, to.y))
        val vReference = Vector(0.0, -1.0)
        if (v.length < arrowWidth * 3) {
            return
        }
        // The angle is measured against screen-up (0, -1), then negated and turned a further 180
        // degrees for canvas.rotate.
        val mapAngleInDegrees = Vector.angleBetween(v, vReference)
        val angleInDegrees = -mapAngleInDegrees.toFloat()


        // The integer halving happens before the float conversion, so the midpoint is truncated to
        // a whole pixel.
        val anchorShiftX = (from.x + (to.x - from.x) / 2).toFloat()
        val anchorShiftY = (from.y + (to.y - from.y) / 2).toFloat()


        canvas.save()
        canvas.rotate(angleInDegrees + 180.0f, anchorShiftX, anchorShiftY)

        DRAWABLE_ARROW!!.setBounds(
                (anchorShiftX - arrowWidth / 2).toInt(),
                (anchorShiftY - arrowHeight / 2).toInt(),
                (anchorShiftX + arrowWidth / 2).toInt(),
                (anchorShiftY + arrowHeight / 2).toInt()
        )
        // SRC_ATOP tints only the drawable's opaque pixels. The filter stays on the shared
        // drawable afterwards.
        DRAWABLE_ARROW!!.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        DRAWABLE_ARROW!!.draw(canvas)
        canvas.restore()
    }


    /**
     * Shared by all three text methods, and each leaves its size, style, stroke width and color
     * behind for the next.
     */
    private val tempTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Draws the text twice, first a black stroked outline and then a fill in textColor, with the
     * baseline 8 pixels below y. The left edge is x minus half the width measured with the paint's
     * settings at entry.
     */
    fun drawId(cacheCanvas: Canvas, x: Float, y: Float, text: String, textColor: Int, textSize: Int) {
        val textPaint = tempTextPaint
        val textWidth = textPaint.measureText(text)
        val wp_x = x - textWidth / 2
        val wp_y = y
        textPaint.textSize = textSize.toFloat()
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.strokeWidth = 3f
        // The same int value as opaque black, 0xFF000000.
        textPaint.color = -16777216
        cacheCanvas.drawText(text, wp_x, wp_y + 8, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 0f
        textPaint.color = textColor
        cacheCanvas.drawText(text, wp_x, wp_y + 8, textPaint)
    }

    private val tempStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * size / 2 is integer division, so size 11 gives arms of 5 pixels each way.
     */
    fun drawCenterCross(canvas: Canvas, point: Point, size: Int, color: Int) {
        val linePaint = tempStrokePaint
        linePaint.color = color
        linePaint.strokeWidth = 2f
        canvas.drawLine(point.x.toFloat(), (point.y - size / 2).toFloat(), point.x.toFloat(), (point.y + size / 2).toFloat(), linePaint)
        canvas.drawLine((point.x - size / 2).toFloat(), point.y.toFloat(), (point.x + size / 2).toFloat(), point.y.toFloat(), linePaint)
    }


    /**
     * The baseline sits textSize below y. Style is not set here, so the 3-pixel black pass only
     * widens the glyphs if an earlier call left a style that strokes.
     */
    fun drawBottomText(cacheCanvas: Canvas, x: Float, y: Float, text: String, textColor: Int, textSize: Int) {
        val textPaint = tempTextPaint
        val textWidth = textPaint.measureText(text)
        val wp_x = x - textWidth / 2
        val wp_y = y
        textPaint.textSize = textSize.toFloat()
        textPaint.strokeWidth = 3f
        textPaint.color = Color.BLACK
        cacheCanvas.drawText(text, wp_x, wp_y + textSize, textPaint)

        textPaint.strokeWidth = 0f
        textPaint.color = textColor
        cacheCanvas.drawText(text, wp_x, wp_y + textSize, textPaint)
    }

    /**
     * The baseline sits textSize + 6 below y. The border pass fills and strokes at width 2 in
     * borderColor, and the plain fill in textColor is drawn over it. The stroke width is left at 2
     * afterwards.
     */
    fun drawBottomTextWithBorder(cacheCanvas: Canvas, x: Float, y: Float, text: String, textSize: Int, textColor: Int, borderColor: Int) {
        val textPaint = tempTextPaint
        val textWidth = textPaint.measureText(text)
        val wp_x = x - textWidth / 2
        val wp_y = y
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.textSize = textSize.toFloat()
        textPaint.strokeWidth = 2f
        textPaint.color = borderColor
        cacheCanvas.drawText(text, wp_x, wp_y + textSize + 6, textPaint)

        textPaint.style = Paint.Style.FILL
        textPaint.color = textColor
        cacheCanvas.drawText(text, wp_x, wp_y + textSize + 6, textPaint)
    }


}
