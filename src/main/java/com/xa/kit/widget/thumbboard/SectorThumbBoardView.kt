/*
 * Draws a pie-slice selector: a fixed allowed arc from rangeStart to rangeEnd, with a shaded slice
 * from valueStart to valueEnd whose two ends are draggable handles. Angles are in degrees,
 * clockwise from 12 o'clock. calculateAngle turns a touch into such an angle, getCoordinatePoint
 * turns an angle back into a handle centre, and angleChange shifts it for Canvas arcs. A drag
 * writes a new angle into data, and correctionData validates it with checkScaleLegality, either
 * rolling back or snapping. The handle is then placed, the listener called and the view redrawn.
 * onMeasure must run before any drawing or touch, because it sets the centre, the rollback pair
 * and the handle points.
 */
package com.xa.kit.widget.thumbboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Dimension

import com.xa.kit.util.VibrationUtils
import com.xa.xdk.R

import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.properties.Delegates

/**
 * 扇形的大拇指操作板。
 **/
class SectorThumbBoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 画布半径(dp)
     * canvas radius
     */
    private var canvasRadius = 39 * 2

    /**
     * 内边距(dp)
     * padding
     */
    private var padding = 78 - 65

    /**
     * 扇形半径(dp)
     * sector radius
     */
    private var sectorRadius = 65F

    /**
     * 操控点半径(dp)
     * controller radius
     */
    private val controllerRadio = 6F

    /**
     * 操控点触摸划定范围半径(dp)
     * controller touching radio(dp)
     */
    private val controllerTouchRadius = 16

    /**
     * 最小区间
     */
    private val minRange = 10
    /**
     * Overwritten in init with the width of the allowed arc in whole degrees, e.g. 270 - 0 = 270
     * for the default data.
     */
    private var maxRange = 180

    /**
     * 扇形圆心坐标
     * center
     */
    var center = PointF()
        /**
         * Pixel centre of the measured square, set only in onMeasure. Every angle-to-point and
         * point-to-angle conversion is relative to it, so it stays at (0,0) until the first
         * measure.
         */
        private set

    /**
     * 开始操控点圆心坐标
     * start controller center
     */
    private var startControllerPointF = PointF()

    /**
     * 终止操控点圆心坐标
     * end controller center
     */
    private var endControllerPointF = PointF()

    /**
     * 上一次合法的角度
     * last legal angle
     */
    private var lastStartAngle by Delegates.notNull<Float>()
    /**
     * Last pair that passed checkScaleLegality; correctionData restores both when a new pair
     * fails. They hold no value until onMeasure assigns them, and Delegates.notNull throws
     * IllegalStateException on an earlier read.
     */
    private var lastEndAngle by Delegates.notNull<Float>()

    /**
     * halfWritePaint fills the allowed wedge, rangePaint dashes its rim, sectorPaint fills the
     * selected wedge and linePaint draws the two limit radii. Each handle is a ring from its own
     * paint, covered by an allWritePaint disc.
     */
    private val rangePaint = Paint()
    private val linePaint = Paint()
    private val sectorPaint = Paint()
    private val startControllerPointPaint = Paint()
    private val endControllerPointPaint = Paint()
    private val allWritePaint = Paint()
    private val halfWritePaint = Paint()

    /**
     * 是否控制开始的操控点
     * is start controlling
     */
    private var isStartControlPointUsing = false

    /**
     * 是否控制终止的操控点
     * is end controlling
     */
    private var isEndControlPointUsing = false

    /**
     * 数据
     * data
     */
    var data = Data()
        set(value) {
            field = value
            // Measuring again places the handles and the rollback angles for the new data.
            requestLayout()
            invalidate()
        }

    /**
     * 回调函数
     * change action
     */
    private var changeAction: ((View, Data) -> Unit)? = null

    /**
     * Builds the paints, then lets XML attributes override the defaults of the initial Data and
     * the sizes. data is mutated in place here, so its setter and its requestLayout do not run.
     */
    init {

        rangePaint.isAntiAlias = true
        rangePaint.style = Paint.Style.STROKE
        rangePaint.color = Color.parseColor("#FF00B405")
        rangePaint.strokeWidth = dp2px(0.5F)
        // Dash intervals are in pixels: 8 on, 8 off, with the pattern starting 1 pixel in.
        rangePaint.pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 1f)

        linePaint.isAntiAlias = true
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.style = Paint.Style.FILL
        linePaint.strokeWidth = dp2px(0.5F)
        linePaint.color = Color.parseColor("#00B405")


        sectorPaint.isAntiAlias = true
        sectorPaint.style = Paint.Style.FILL
        sectorPaint.color = Color.parseColor("#2600B405")


        startControllerPointPaint.isAntiAlias = true
        startControllerPointPaint.style = Paint.Style.STROKE
        startControllerPointPaint.color = Color.parseColor("#FF0182FF")
        startControllerPointPaint.strokeWidth = dp2px(2)

        endControllerPointPaint.isAntiAlias = true
        endControllerPointPaint.style = Paint.Style.STROKE
        endControllerPointPaint.color = Color.parseColor("#FFF5A40C")
        endControllerPointPaint.strokeWidth = dp2px(2)

        allWritePaint.isAntiAlias = true
        allWritePaint.style = Paint.Style.FILL
        allWritePaint.color = Color.parseColor("#FFFFFF")

        halfWritePaint.isAntiAlias = true
        halfWritePaint.style = Paint.Style.FILL
        halfWritePaint.color = Color.parseColor("#FFFFFF")
        // 255 / 2F is 127.5, which truncates to alpha 127, so the allowed wedge is drawn about
        // half transparent.
        halfWritePaint.alpha = (255 / 2F).toInt()

        context.obtainStyledAttributes(attrs, R.styleable.SectorThumbBoardView).apply {
            data.apply {
                rangeStart = getFloat(R.styleable.SectorThumbBoardView_rangeStart, rangeStart)
                rangeEnd = getFloat(R.styleable.SectorThumbBoardView_rangeEnd, rangeEnd)
                flip = getBoolean(R.styleable.SectorThumbBoardView_flip, flip)
                rotatation = getFloat(R.styleable.SectorThumbBoardView_rotation, rotatation)
            }
            canvasRadius =
                getInteger(R.styleable.SectorThumbBoardView_canvasRadius, canvasRadius)
            sectorRadius =
                getFloat(R.styleable.SectorThumbBoardView_sectorRadius, sectorRadius)
            // Padding is the truncated gap in dp between the two radii: 78 - 65 gives 13, which
            // centres the sector oval in the 2*canvasRadius square.
            padding = (canvasRadius - sectorRadius).toInt()
            maxRange = (data.rangeEnd - data.rangeStart).toInt()
        }.recycle()
    }

    /**
     * The specs go to super but are then overridden, so the view is always a square of
     * 2*canvasRadius dp. By default that is 156 dp, which at density 2 is 312.5 px from dp2px,
     * truncated to 312.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setPadding(padding, padding, padding, padding)
        val measureSize = dp2px(canvasRadius * 2).toInt()
        setMeasuredDimension(measureSize, measureSize)
        center.x = measuredWidth / 2F
        center.y = measuredHeight / 2F
        // The starting data must satisfy checkScaleLegality, or measuring throws a
        // RuntimeException.
        if (!checkScaleLegality())
            throw RuntimeException("角度输错了")
        // Seeding the rollback pair here gives correctionData a legal pair to return to from the
        // first touch on.
        lastStartAngle = data.valueStart
        lastEndAngle = data.valueEnd
        // The handle positions are computed only here and in ACTION_MOVE. A new data object asks
        // for a new measure, so its handles are placed here.
        startControllerPointF = getCoordinatePoint(dp2px(sectorRadius), data.valueStart.toDouble())
        endControllerPointF = getCoordinatePoint(dp2px(sectorRadius), data.valueEnd.toDouble())
    }

    /**
     * Paints back to front: allowed wedge, its dashed rim, selected wedge, limit radii, end
     * handle, then start handle. Where the handles overlap, the start handle is on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval spans 2*sectorRadius dp, starting padding dp in from the top-left, e.g. 13 to
        // 143 dp by default. Its centre therefore matches center at 78 dp.
        val oval = RectF(
            dp2px(padding),
            dp2px(padding),
            dp2px((sectorRadius * 2) + padding),
            dp2px((sectorRadius * 2) + padding)
        )
        //画范围
        canvas.drawArc(
            oval,
            angleChange(data.rangeStart),
            data.rangeEnd - data.rangeStart,
            true,
            halfWritePaint
        )
        //画范围
        canvas.drawArc(
            oval,
            angleChange(data.rangeStart),
            data.rangeEnd - data.rangeStart,
            false,
            rangePaint
        )
        //画扇形
        correctionData()
        // correctionData runs before the selected wedge is drawn, so the wedge shows the corrected
        // pair. A passing pair also becomes the new rollback point here.
        canvas.drawArc(
            oval,
            angleChange(data.valueStart),
            data.valueEnd - data.valueStart,
            true,
            sectorPaint
        )
        //画线

        canvas.save()
        // canvas.rotate turns clockwise like the data angles, so a line drawn straight up from the
        // centre ends at the range limit. save/restore keeps the rotation out of later drawing.
        canvas.rotate(data.rangeStart, center.x, center.y)
        canvas.drawLine(
            center.x, center.y, center.x, center.y - dp2px(sectorRadius), linePaint
        )
        canvas.restore()

        canvas.save()
        canvas.rotate(data.rangeEnd, center.x, center.y)
        canvas.drawLine(
            center.x, center.y, center.x, center.y - dp2px(sectorRadius), linePaint
        )
        canvas.restore()

        //画终止操控点
        canvas.drawCircle(
            endControllerPointF.x,
            endControllerPointF.y,
            dp2px(controllerRadio + (if (isEndControlPointUsing) 5 else 0)),
            endControllerPointPaint
        )
        // The disc has the ring's radius and is drawn over it, so only the outer half of the 2 dp
        // stroke stays visible. A dragged handle grows by 5 dp.
        canvas.drawCircle(
            endControllerPointF.x,
            endControllerPointF.y,
            dp2px(controllerRadio + (if (isEndControlPointUsing) 5 else 0)),
            allWritePaint
        )
        //画开始操控点
        canvas.drawCircle(
            startControllerPointF.x,
            startControllerPointF.y,
            dp2px(controllerRadio + (if (isStartControlPointUsing) 5 else 0)),
            startControllerPointPaint
        )
        canvas.drawCircle(
            startControllerPointF.x,
            startControllerPointF.y,
            dp2px(controllerRadio + (if (isStartControlPointUsing) 5 else 0)),
            allWritePaint
        )
        // Mirroring and rotation are set on the View itself, not on the canvas, each time it
        // draws.
        setMirror()
        setRotation()
    }

    /**
     * Distances are in pixels from the touch to each handle centre. Returning false for a down
     * that hits neither handle leaves the rest of that gesture to other views.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rad1 = getDistance(
            startControllerPointF.x,
            startControllerPointF.y,
            event.x,
            event.y
        )
        val rad2 =
            getDistance(endControllerPointF.x, endControllerPointF.y, event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when {
                    // The start handle is tested first, so where the two touch areas overlap, the
                    // start handle wins.
                    rad1 <= dp2px(controllerTouchRadius) -> {
                        // The angle is stored unchecked and the handle point is not moved here.
                        // Both happen at the next correctionData call, in ACTION_MOVE or onDraw.
                        data.valueStart = calculateAngle(event.x, event.y)
                        isStartControlPointUsing = true
                        VibrationUtils.vibrate(context)
                    }

                    rad2 <= dp2px(controllerTouchRadius) -> {
                        data.valueEnd = calculateAngle(event.x, event.y)
                        isEndControlPointUsing = true
                        VibrationUtils.vibrate(context)
                    }

                    else -> {
                        return false
                    }
                }
            }

            // Clearing both flags and redrawing shrinks the handles back to controllerRadio.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isStartControlPointUsing = false
                isEndControlPointUsing = false
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                // Each step reads the angle, validates or rolls back, then places the handle from
                // the corrected angle, so a rejected move leaves the handle at its last legal
                // spot. The listener gets the same mutable data object even after a rollback.
                if (isStartControlPointUsing) {
                    data.valueStart = calculateAngle(event.x, event.y)
                    correctionData()
                    startControllerPointF =
                        getCoordinatePoint(dp2px(sectorRadius), data.valueStart.toDouble())
                    changeAction?.invoke(this, data)
                }
                if (isEndControlPointUsing) {
                    data.valueEnd = calculateAngle(event.x, event.y)
                    correctionData()
                    endControllerPointF =
                        getCoordinatePoint(dp2px(sectorRadius), data.valueEnd.toDouble())
                    changeAction?.invoke(this, data)
                }
                invalidate()
            }
        }
        // Consumes every later event of a gesture that hit a handle, including actions not matched
        // above.
        return true
    }

    /**
     * 回调
     * call back
     */
    fun onChanging(action: (View, Data) -> Unit): SectorThumbBoardView {
        // Only one listener is kept, and a later call replaces it; returning this allows chained
        // setup.
        changeAction = action
        return this
    }

    /**
     * 是否镜像
     * set mirror
     */
    private fun setMirror() {
        if (data.flip) {
            scaleX = -1F
        }
    }


    /**
     * 设置方向
     */
    private fun setRotation() {
        // Sets the View rotation property, which turns the whole view around its pivot on top of
        // the angles in data.
        rotation = data.rotatation
    }

    /**
     * 修正角度
     * correction angle
     */
    private fun correctionData() {
        // On failure both angles return to the last legal pair, even if only one handle moved. On
        // success the pair, including any snap made by the check, becomes the new rollback point.
        if (!checkScaleLegality()) {
            data.valueStart = lastStartAngle
            data.valueEnd = lastEndAngle
        } else {
            lastStartAngle = data.valueStart
            lastEndAngle = data.valueEnd
        }
    }

    /**
     * Accepts a pair only if rangeStart <= valueStart, valueStart + minRange <= valueEnd and
     * valueEnd <= rangeEnd. It may also rewrite valueEnd to rangeEnd, so calling it can change
     * data.
     */
    private fun checkScaleLegality(): Boolean {
        // When valueStart lies past both valueEnd and rangeEnd, e.g. the start handle dragged into
        // the gap beyond rangeEnd, each branch here returns false.
        if (data.valueStart > data.valueEnd && data.valueStart > data.rangeEnd) {
            if (lastStartAngle > data.valueStart) {
                return false
            } else if (data.valueStart > data.valueEnd) {
                return false
            } else {
                data.valueStart = data.rangeStart
            }
        }

        if (data.valueStart > data.valueEnd) {
            return false
        }

        if (data.valueStart < data.rangeStart) {
            return false
        }

        // An end moved outward past rangeEnd (not below lastEndAngle) snaps to rangeEnd when it is
        // within the first half of the gap up to 360. With rangeEnd 270 the limit is 270 + 90/2 =
        // 315, so 300 snaps to 270 and 320 is rejected.
        if (data.valueEnd > data.rangeEnd && data.valueEnd > data.valueStart) {
            if (lastEndAngle > data.valueEnd) {
                return false
            } else if (data.valueEnd < data.valueStart) {
                return false
            } else if (data.valueEnd > data.rangeEnd + (360 - data.rangeEnd) / 2) {
                return false
            } else {
                data.valueEnd = data.rangeEnd
            }
        }

        if (data.valueEnd > data.rangeEnd) {
            return false
        }

        // Keeps the handles at least minRange degrees apart: with valueStart 60, an end of 65 is
        // rejected.
        if (data.valueEnd - data.valueStart < minRange) {
            return false
        }
        return true
    }

    /**
     * dp转换为像素
     * dp to pixel
     */
    private fun dp2px(@Dimension(unit = Dimension.DP) dp: Int): Float = dp * context.resources.displayMetrics.density + 0.5f


    /**
     * Adds 0.5 without truncating, so each result is half a pixel above dp times density: 6 dp at
     * density 2 gives 12.5 px.
     */
    private fun dp2px(@Dimension(unit = Dimension.DP) dp: Float): Float = dp * context.resources.displayMetrics.density + 0.5f

    /**
     * 根据角度获得坐标点
     * get coordinate point from angle
     * @param radius 半径
     * @param angle 角度
     */
    private fun getCoordinatePoint(radius: Float, angle: Double): PointF {
        // Every branch works out to x = cx + r·sin(angle), y = cy - r·cos(angle), clockwise from
        // the top. For example, 90 gives the point right of centre and 180 the point straight
        // below.
        val pointF = PointF()
        val arc = Math.toRadians(angle)
        when {
            angle < 90 -> {
                pointF.x = (center.x + Math.sin(arc) * radius).toFloat()
                pointF.y = (center.y - Math.cos(arc) * radius).toFloat()
            }

            angle == 90.0 -> {
                pointF.x = center.x + radius
                pointF.y = center.y
            }

            angle > 90 && angle < 180 -> {
                val newArc = (180 - angle) * Math.PI / 180
                pointF.x = (center.x + Math.sin(newArc) * radius).toFloat()
                pointF.y = (center.y + Math.cos(newArc) * radius).toFloat()
            }

            angle == 180.0 -> {
                pointF.x = center.x
                pointF.y = center.y + radius
            }

            else -> {
                // Covers angles above 180, using sin(360 - a) = -sin a and cos(360 - a) = cos a.
                val newArc = (180 * 2 - angle) * Math.PI / 180
                pointF.x = (center.x - Math.sin(newArc) * radius).toFloat()
                pointF.y = (center.y - Math.cos(newArc) * radius).toFloat()

            }
        }
        return pointF
    }

    /**
     * 获得角度
     * get angle
     * @param x x
     * @param y y
     */
    private fun calculateAngle(@Dimension x: Float, @Dimension y: Float): Float {
        // a is the upward and b the rightward offset from center, and acos(a / length) is the
        // unsigned angle from straight up. Points left of centre are mirrored to 360 minus that
        // angle. Directly right returns 90, directly left gives arc 90 and returns 270, and
        // straight above returns 360, not 0.
        val a = center.y - y
        val b = x - center.x
        val c = a / sqrt(a * a + b * b)
        val arc = acos(c)
        val sign = if (x > center.x) -1 else 1
        val angle = (arc * sign / Math.PI * 180).toFloat()
        return if (angle < 0)
            -angle
        else
            180 - angle + 180
    }

    /**
     * 获得两点距离
     * get distance of two points
     */
    private fun getDistance(pointF1: PointF, pointF2: PointF) = sqrt(
        (pointF1.x - pointF2.x).toDouble().pow(2.0) + (pointF1.y - pointF2.y).toDouble().pow(2.0)
    ).toInt()


    /**
     * 获得距离
     * get distance
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     */
    private fun getDistance(
        @Dimension x1: Int,
        @Dimension y1: Int,
        @Dimension x2: Float,
        @Dimension y2: Float
    ) =
        getDistance(x1.toFloat(), y1.toFloat(), x2, y2)

    private fun getDistance(
        @Dimension x1: Int,
        @Dimension y1: Int,
        @Dimension x2: Int,
        @Dimension y2: Int
    ) =
        getDistance(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())

    /**
     * Euclidean distance in pixels, used by onTouchEvent; the Int overloads only widen their
     * arguments and call this one.
     */
    private fun getDistance(@Dimension x1: Float, @Dimension y1: Float, x2: Float, y2: Float) =
        sqrt(((x1 - x2).toDouble().pow(2.0)) + (y1 - y2).toDouble().pow(2.0))


    /**
     * drawArc measures from 3 o'clock while data angles measure from 12 o'clock, both clockwise,
     * so data angle 0 becomes -90.
     */
    private fun angleChange(angle: Float) = angle - 90


    /**
     * Angles are in degrees clockwise from the top of the unrotated view. flip mirrors the view
     * horizontally and rotatation becomes View.rotation. The defaults allow 0 to 270, with 60 to
     * 80 selected.
     */
    class Data(
        var rangeStart: Float = 0F,
        var rangeEnd: Float = 360F - 90F,
        var valueStart: Float = 60F,
        var valueEnd: Float = 80F,
        var flip: Boolean = false,
        var rotatation: Float = 0F
    )

}
