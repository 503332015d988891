/*
 * A text button that paints a download progress bar behind its own text and recolors the part of
 * the text the bar covers. The progress and state setters clamp or filter their input and request
 * a redraw. draw then runs a fixed pipeline: computeClibBound sizes the drawing rectangle,
 * drawBoarder strokes the outline, drawBackground fills by state and stores progressPercent, and
 * drawTextAbove reads that percent to split the text color at the bar's edge. The border and the
 * fill share progressPaint, so each step sets its own style and color before drawing.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class DownloadProgressButton : AppCompatTextView {

    /**
     * 按钮状态
     */
    enum class State {
        /**
         * 普通
         */
        NORMAL,
        /**
         * 下载中
         */
        DOWNLOADING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 下载完成
         */
        FINISH
    }

    /**
     * Progress runs on a 0..100 scale, and progressPercent divides by this.
     */
    private val maxProgress = 100//最大进度
    var progress: Int = 0
        set(progress) {
            // Out-of-range values are clamped, not rejected: 150 stores 100 and -5 stores 0. A
            // redraw is requested even when the stored value does not change.
            if (progress in 0..maxProgress) {
                field = progress
            } else if (progress < minProgress) {
                field = 0
            } else if (progress > maxProgress) {
                field = maxProgress
            }
            invalidate()
        }

    private var showBorder: Boolean = true
    var borderWidth: Int = 5
    var radius: Int = 10
    /**
     * drawBackground writes this in the DOWNLOADING and PAUSE states, and drawTextAbove reads it
     * later in the same draw pass. The other states leave the last value in place.
     */
    private var progressPercent: Float = 0F
    //最小进度,这个给0了
    private var minProgress = 0

    /**
     * 按钮状态，默认正常
     */
    var state = State.NORMAL
        set(value) {
            // Setting the same state again returns early, so no redraw is scheduled.
            if (field == value)
                return
            field = value
            invalidate()
        }

    var progressBackgroundColor = Color.GREEN       // 进度条填充背景颜色
    var progressBackgroundSecondColor = Color.WHITE  //下载中 未下载的背景颜色

    var progressTextCoverColor = Color.WHITE       //进度覆盖文本时的文字颜色
    var progressTextColor = Color.BLACK// 进度条文字颜色

    private var progressTextGradient: LinearGradient? = null// 下载中文本渐变色
    private val progressPaint = Paint()// 进度条颜色
    private val progressTextPaint: Paint// 进度条上字体的颜色


    /**
     * The inner drawing rectangle, recomputed on every draw from the measured size and the border
     * inset.
     */
    private var clipBound: RectF

    constructor(context: Context) : super(context) {
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.FILL
        progressTextPaint = Paint()
        progressTextPaint.isAntiAlias = true
        // Copies the TextView's current text size in pixels. drawTextAbove copies it again on
        // every draw, so later size changes are picked up.
        progressTextPaint.textSize = textSize
        // Renders the view through a software layer, so the SRC_ATOP fill in drawBackground blends
        // against pixels already drawn in this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, progressTextPaint)
        clipBound = RectF()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.FILL
        progressTextPaint = Paint()
        progressTextPaint.isAntiAlias = true
        progressTextPaint.textSize = textSize
        setLayerType(View.LAYER_TYPE_SOFTWARE, progressTextPaint)
        clipBound = RectF()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.FILL
        progressTextPaint = Paint()
        progressTextPaint.isAntiAlias = true
        progressTextPaint.textSize = textSize
        setLayerType(View.LAYER_TYPE_SOFTWARE, progressTextPaint)
        clipBound = RectF()
    }

    /**
     * super.draw paints the TextView first, and the fills below are painted over it. drawTextAbove
     * must therefore run last to put the text back on top. It must also follow drawBackground,
     * which computes progressPercent.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        computeClibBound()
        //设置进度条的边框区域
        drawBoarder(canvas)
        drawBackground(canvas)
        //设置progress在文本上的文字颜色
        drawTextAbove(canvas)
    }

    /**
     * 为背景设置颜色
     *
     * @param canvas
     */
    private fun drawBackground(canvas: Canvas) {
        // Reset to FILL because drawBoarder leaves the shared paint in STROKE mode.
        progressPaint.style = Paint.Style.FILL
        when (state) {
            State.NORMAL -> {
                //普通形态背景
                progressPaint.color = progressBackgroundColor
                canvas.drawRoundRect(
                    clipBound,
                    radius.toFloat(),
                    radius.toFloat(),
                    progressPaint
                )
            }
            State.PAUSE, State.DOWNLOADING -> {
                // Example: progress 40 gives 40 / 100 = 0.4.
                progressPercent =
                    progress.toFloat() / (maxProgress.toFloat())//计算下载进度相对于最大进度的百分比
                //非下载区域
                progressPaint.color = progressBackgroundSecondColor
                // 保存画布，并绘制背景颜色
                canvas.save()

                canvas.drawRoundRect(
                    clipBound,
                    radius.toFloat(),
                    radius.toFloat(),
                    progressPaint
                )

                // 取两层绘制交集。显示上层
                val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                progressPaint.color = progressBackgroundColor
                progressPaint.xfermode = xfermode
                canvas.drawRect(
                    clipBound.left,
                    clipBound.top,
                    progressPercent * clipBound.right,
                    clipBound.bottom,
                    progressPaint
                )

                canvas.restore()
                // Cleared so that the border and the other states draw normally on the next pass.
                progressPaint.xfermode = null
            }
            State.FINISH -> {
                progressPaint.color = progressBackgroundColor
                canvas.drawRoundRect(
                    clipBound,
                    radius.toFloat(),
                    radius.toFloat(),
                    progressPaint
                )
            }
        }
    }

    private fun drawBoarder(canvas: Canvas) {
        if (showBorder) {
            progressPaint.style = Paint.Style.STROKE
            progressPaint.color = progressBackgroundColor//边框颜色
            progressPaint.strokeWidth = borderWidth.toFloat()//边框宽
            canvas.drawRoundRect(
                clipBound,
                radius.toFloat(),
                radius.toFloat(),
                progressPaint
            )
        }
    }

    /**
     * 计算绘制区域
     */
    private fun computeClibBound() {
        // Insets by borderWidth on each side when the border is shown. A 300x100 view with width 5
        // gives (5, 5, 295, 95); without the border, the rectangle is the full measured area.
        clipBound.left = if (showBorder) borderWidth.toFloat() else 0F
        clipBound.top = if (showBorder) borderWidth.toFloat() else 0F
        clipBound.right = (measuredWidth - if (showBorder) borderWidth else 0).toFloat()
        clipBound.bottom = (measuredHeight - if (showBorder) borderWidth else 0).toFloat()
    }

    private fun drawTextAbove(canvas: Canvas) {
        progressTextPaint.textSize = textSize
        // Baseline for vertical centering. ascent is negative, so with height 100, ascent -30 and
        // descent 8 the baseline is 50 - (-11) = 61.
        val y = canvas.height / 2 - (progressTextPaint.descent() / 2 + progressTextPaint.ascent() / 2)//解决baseline，让文字可以垂直居中
        val textLength = progressTextPaint.measureText(text.toString())
        when (state) {
            State.NORMAL -> {
                progressTextPaint.shader = null
                progressTextPaint.color = progressTextCoverColor//文字颜色
                canvas.drawText(
                    text.toString(),
                    (measuredWidth - textLength) / 2,
                    y,
                    progressTextPaint
                )
            }
            State.DOWNLOADING, State.PAUSE -> {
                // progressX is the bar's edge in view coordinates, and the text spans
                // textStartX..textEndX centered in the view.
                val progressX = progressPercent * measuredWidth
                val textStartX = (measuredWidth / 2).toFloat() - textLength / 2
                val textEndX = measuredWidth / 2 + textLength / 2
                // The fraction of the text's width the bar has reached. Example: width 200, text
                // 40 wide and progress 50 give progressX 100 and a text span of 80..120, so (20 -
                // 100 + 100) / 40 = 0.5. measuredWidth / 2 is integer division.
                val textChangeColorProgress =
                    (textLength / 2 - measuredWidth / 2 + progressX) / textLength
                if (progressX <= textStartX) {
                    //文字未开始渐变
                    progressTextPaint.shader = null
                    progressTextPaint.color = progressTextColor
                } else if (textStartX < progressX && progressX <= textEndX) {
                    //渐变
                    progressTextGradient = LinearGradient(
                        (measuredWidth - textLength) / 2,
                        0f,
                        (measuredWidth + textLength) / 2,
                        0f,
                        intArrayOf(progressTextCoverColor, progressTextColor),
                        floatArrayOf(textChangeColorProgress, textChangeColorProgress + 0.001f),
                        Shader.TileMode.CLAMP
                    )
                    progressTextPaint.color = progressTextColor
                    progressTextPaint.shader = progressTextGradient
                } else {
                    //文字已经渐变完成
                    progressTextPaint.shader = null
                    progressTextPaint.color = progressTextCoverColor
                }
                canvas.drawText(
                    text.toString(),
                    (measuredWidth - textLength) / 2,
                    y,
                    progressTextPaint
                )
            }
            State.FINISH -> {
                // FINISH draws the text in the cover color, matching the fully filled background.
                progressTextPaint.color = progressTextCoverColor
                canvas.drawText(
                    text.toString(),
                    (measuredWidth - textLength) / 2,
                    y,
                    progressTextPaint
                )
            }

        }
    }
}
