/*
 * Draws a circular dial with tick marks, a thumb on the ring and a center arrow, and turns drags
 * on the thumb into an angle in degrees clockwise from the top. onMeasure sets the square size,
 * padding, radius and center, and onDraw, getCoordinatePoint and calculateAngle all read them, so
 * drawing and hit tests depend on measurement having run. onDraw recomputes touchPoint, and
 * onTouchEvent reads it for the hit test. A press near the thumb starts a drag, moves update value
 * and redraw, and release ends it, each stage reporting through an optional callback.
 */
package com.ralranix.thumbboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.xa.kit.util.VibrationUtils
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ThumbBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * Span of the dial in degrees. onDraw divides it by 5, giving 72 ticks.
     */
    private val max = 360
    private var min = 0
    /**
     * Current angle in degrees, clockwise from the top. onDraw, the touch handler and setAngle
     * share it.
     */
    private var value: Float = 0f
    private val circleRingStroke = 18
    private val smallScaleStroke = 2F
    private val smallScaleHigh = 6F
    private val largeScaleStroke = 4F
    private val largeScaleHigh = 8F
    /**
     * Y of a tick's top end at the 12 o'clock position. onMeasure sets it, and onDraw rotates the
     * canvas around it.
     */
    private var smallScaleOffset = 0F
    private var largeScaleOffset = 0F
    /**
     * Largest of the four paddings. onMeasure applies it to every side.
     */
    private var padding = 0
    private var radius: Int = 0
    private val smallGreenCircleRadius = 4F
    private val smallWhiteCircleRadius = 6F
    private val largeWhiteCircleRadius = 16F
    /**
     * True only while a drag is in progress. It adds an outline around the thumb.
     */
    private var isDrawLargeRoundRing = false
    private var center: Point = Point()
    /**
     * Before the first measure, radius and center are zero, so init yields (0, 9): the radius
     * argument is 0 − 9 − 0 = −9, and angle 0 gives y = 0 − (−9).
     */
    private var touchPoint: Point
    private var paint: Paint = Paint()
    /**
     * Copied once from the initial Data in init. Later setData calls leave it as is.
     */
    private var bgColors = Color.WHITE
    private var startAction: ((View) -> Unit)? = null
    private var stopAction: ((View, Float) -> Unit)? = null
    private var changeAction: ((View, Float) -> Unit)? = null

    /**
     * Colors are kept as strings and parsed on every draw. width and offset are in dp, textSize in
     * sp.
     */
    private var data: Data = Data()

    inner class Data {
        var width = 300
        var bgColor = Color.parseColor("#00ffffff")
        var textSize = 10
        var offset = 30
        var circularRingColor = "#80000000"
        var scaleColor = "#FFFFFF"
        var largeCircularColor = "#4DFFFFFF"
        var mediumCircularColor = "#FFFFFF"
        var smallCircularColor = "#FF00B405"
        var largeCircularRingColor = "#FFFFFF"
        var arrowLineColor = "#FFFFFF"
    }

    init {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.WHITE
        touchPoint = getCoordinatePoint(
            (radius - circleRingStroke / 2F - padding).toInt(),
            value.toDouble()
        )
        bgColors = data.bgColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        padding = max(
            max(paddingLeft, paddingTop), max(
                paddingRight,
                paddingBottom
            )
        )
        setPadding(padding, padding, padding, padding)
        // At density 2 and no padding: 36.5 − 12.5 − 8.5 = 15.5 px for the ring, tick length and a
        // 4 dp gap.
        smallScaleOffset = padding + (dp2px(circleRingStroke + 0) - dp2px(smallScaleHigh) - dp2px(4))
        largeScaleOffset = padding + (dp2px(circleRingStroke + 0) - dp2px(largeScaleHigh) - dp2px(4))
        // Only the width spec is used and the height is set equal to it, so the view is square. At
        // density 2, 300 dp asks for 600 px unless the spec limits it.
        val size = resolveSize(dp2px(data.width).toInt(), widthMeasureSpec)
        radius = (size - padding * 2) / 2
        setMeasuredDimension(size, size)
        center.x = (measuredWidth / 2.0f).toInt()
        center.y = (measuredHeight / 2.0f).toInt()
        paint.textSize = sp2px(data.textSize).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(bgColors)
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor(data.circularRingColor)
        paint.strokeWidth = dp2px(circleRingStroke)
        // The stroke is centered on this circle, so the ring extends half its width to each side.
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), (radius - padding).toFloat(), paint)
        val scaleCount = (max - min) / 5
        val angle = 360f / ((max - min) / 5)
        paint.color = Color.parseColor(data.scaleColor)
        paint.strokeJoin = Paint.Join.ROUND
        canvas.save()
        // The canvas rotates before each tick, so the first tick sits at 5° and the 72nd at 360°,
        // the top.
        for (i in 0 until scaleCount) {
            canvas.rotate(angle, center.x.toFloat(), center.y.toFloat())
            paint.strokeWidth = largeScaleStroke
            // Ticks 18, 36, 54 and 72 fall at 90°, 180°, 270° and 360°, so long ticks mark the
            // four quarters.
            if ((i + 1) % 18 == 0) {
                canvas.drawLine(
                    center.x.toFloat(),
                    largeScaleOffset,
                    center.x.toFloat(),
                    largeScaleOffset + dp2px(largeScaleHigh),
                    paint
                )
            } else {
                paint.strokeWidth = smallScaleStroke
                canvas.drawLine(
                    center.x.toFloat(),
                    smallScaleOffset,
                    center.x.toFloat(),
                    smallScaleOffset + dp2px(smallScaleHigh),
                    paint
                )
            }
        }
        // Undoes the 72 rotations before the thumb is drawn in unrotated coordinates.
        canvas.restore()

        canvas.save()
        // Places the thumb on the ring circle. The touch handler later hit-tests against this
        // point.
        touchPoint = getCoordinatePoint(radius - padding, value.toDouble())
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor(data.largeCircularColor)
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(largeWhiteCircleRadius),
            paint
        )
        paint.color = Color.parseColor(data.mediumCircularColor)
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(smallWhiteCircleRadius),
            paint
        )
        paint.color = Color.parseColor(data.smallCircularColor)
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(smallGreenCircleRadius),
            paint
        )

        // Outline drawn 1 dp outside the largest thumb circle, only while dragging.
        if (isDrawLargeRoundRing) {
            paint.color = Color.parseColor(data.largeCircularRingColor)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp2px(1)
            canvas.drawCircle(
                touchPoint.x.toFloat(),
                touchPoint.y.toFloat(),
                dp2px(largeWhiteCircleRadius) + dp2px(1),
                paint
            )
        }
        // Rotating by value makes the arrow and the line below point toward the thumb.
        canvas.rotate(value, center.x.toFloat(), center.y.toFloat())
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.parseColor(data.arrowLineColor)
        paint.strokeJoin = Paint.Join.ROUND
        // The arrowhead points up before rotation: tip 10 dp above center, notch 6 dp below, wings
        // 10 dp out and down.
        path.reset()
        path.moveTo(center.x.toFloat(), (center.y - dp2px(10)).toFloat())
        path.lineTo((center.x + dp2px(10)).toFloat(), (center.y + dp2px(10)).toFloat())
        path.lineTo(center.x.toFloat(), (center.y + dp2px(6)).toFloat())
        path.lineTo((center.x - dp2px(10)).toFloat(), (center.y + dp2px(10)).toFloat())
        path.close()
        canvas.drawPath(path, paint)

        // The line runs this far to each side of the center.
        val length = (radius - circleRingStroke) * 0.85f
        paint.strokeWidth = dp2px(2)
        canvas.drawLine(
            center.x.toFloat(),
            center.y - length,
            center.x.toFloat(),
            center.y + length,
            paint
        )
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Measured from the thumb position of the last draw.
        val distance = getDistance(touchPoint.x, touchPoint.y, event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only start dragging when the touch lands near the thumb
                if (distance <= dp2px(data.offset)) {
                    VibrationUtils.vibrate(context)
                    value = calculateAngle(event.x, event.y)
                    isDrawLargeRoundRing = true
                    startAction?.invoke(this)
                } else {
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                value = calculateAngle(event.x, event.y)
                invalidate()
                changeAction?.invoke(this, value)
            }
            MotionEvent.ACTION_UP -> {
                isDrawLargeRoundRing = false
                invalidate()
                stopAction?.invoke(this, value)
            }
        }
        return true
    }

    /**
     * Keeps the 0.5 in the Float result, so 10 dp at density 2 gives 20.5.
     */
    private fun dp2px(dp: Int): Float = dp * context.resources.displayMetrics.density + 0.5f

    private fun dp2px(dp: Float): Float = dp * context.resources.displayMetrics.density + 0.5f

    /**
     * Uses the system display metrics rather than the context's, and truncates to Int.
     */
    private fun sp2px(sp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

    /**
     * Every branch equals x = cx + r·sin a, y = cy − r·cos a, since screen y grows downward. For
     * example, 90 gives (cx + r, cy) and 270 gives (cx − r, cy). Coordinates are truncated to Int.
     */
    private fun getCoordinatePoint(radius: Int, angle: Double): Point {
        val newPoint = Point()
        val hudu = Math.toRadians(angle)
        if (angle < 90) {
            newPoint.x = (center.x + sin(hudu) * radius).toInt()
            newPoint.y = (center.y - cos(hudu) * radius).toInt()
            return newPoint
        }
        if (angle == 90.0) {
            newPoint.x = center.x + radius
            newPoint.y = center.y
            return newPoint
        }
        if (angle > 90 && angle < 180) {
            val hudu0 = (180 - angle) * Math.PI / 180.0
            newPoint.x = (center.x + sin(hudu0) * radius).toInt()
            newPoint.y = (center.y + cos(hudu0) * radius).toInt()
            return newPoint
        }
        if (angle == 180.0) {
            newPoint.x = center.x
            newPoint.y = center.y + radius
            return newPoint
        }
        val hudu1 = (360 - angle) * Math.PI / 180.0
        newPoint.x = (center.x - sin(hudu1) * radius).toInt()
        newPoint.y = (center.y - cos(hudu1) * radius).toInt()
        return newPoint
    }

    // Clockwise angle of the touch from the top of the center, in degrees
    private fun calculateAngle(x: Float, y: Float): Float {
        // acos of the upward share of the offset gives 0 to 180 degrees from the top. The right
        // side is negated and then flipped back to positive, and the left side becomes 360 minus
        // it. A touch straight right gives 90, straight left 270, straight up 360 rather than 0. A
        // touch exactly at the center gives 0/0, so NaN.
        val dividend: Float = center.y - y
        val divisor: Float = x - center.x
        var tranX = 1
        if (x > center.x) {
            tranX = -1
        }
        var atan = (acos(dividend / sqrt(dividend * dividend + divisor * divisor)) * tranX / Math.PI * 180).toFloat()
        if (atan < 0) {
            atan = -atan
        } else {
            atan = 180 - atan + 180
        }
        return atan
    }

    /**
     * Euclidean distance, truncated to Int.
     */
    private fun getDistance(pointF1: PointF, pointF2: PointF): Int {
        return sqrt((pointF1.x - pointF2.x).toDouble().pow(2.0) + (pointF1.y - pointF2.y).toDouble().pow(2.0)).toInt()
    }

    private fun getDistance(x1: Int, y1: Int, x2: Int, y2: Int): Double =
        getDistance(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())

    private fun getDistance(x1: Int, y1: Int, x2: Float, y2: Float): Double =
        getDistance(x1.toFloat(), y1.toFloat(), x2, y2)

    /**
     * The Int and mixed overloads all end here.
     */
    private fun getDistance(x1: Float, y1: Float, x2: Float, y2: Float): Double =
        sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0))


    /**
     * Sweep from transparent to alpha-200 white around the center. The local matrix turns it 1°
     * counterclockwise.
     */
    private fun generateSweepGradient(): SweepGradient {
        val sweepGradient = SweepGradient(
            center.x.toFloat(),
            center.y.toFloat(),
            intArrayOf(Color.argb(0, 255, 255, 255), Color.argb(200, 255, 255, 255)),
            floatArrayOf(0F, value)
        )
        val matrix = Matrix()
        matrix.setRotate(-1F, center.x.toFloat(), center.y.toFloat())
        sweepGradient.setLocalMatrix(matrix)
        return sweepGradient
    }

    /**
     * Reused by onDraw, which resets it before each arrow.
     */
    private var path: Path = Path()

    /**
     * Neither remeasures nor redraws. The new values show at the next measure or draw.
     */
    fun setData(data: Data) {
        this.data = data
    }

    /**
     * Returns this view, so the setters can be chained.
     */
    fun setStartAction(start :(v: View) -> Unit) = apply {
        startAction = start
    }

    fun setStopAction(stop: (v: View, angle: Float) -> Unit) = apply {
        stopAction = stop
    }

    fun setChangeAction(change: (v: View, angle: Float) -> Unit) = apply {
        changeAction = change
    }

    /**
     * Not clamped and fires no callbacks. It only redraws.
     */
    fun setAngle(angle: Float) {
        value = angle
        invalidate()
    }

    /**
     * Screen width minus the dial diameter, twice the padding and twice the larger side padding,
     * scaled by k. For example, 1080 px, radius 300 and no padding give 480·k.
     */
    fun getViewOffset(k: Double): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        return ((width - radius * 2 - padding * 2 - max(
            paddingLeft,
            paddingRight
        ) * 2) * k).toInt()

    }
}
