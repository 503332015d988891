/*
 * Text view that draws up to four extra drawables, one per side, around its centered text, apart
 * from the platform compound drawables. Icons and their pixel boxes live in three parallel arrays
 * indexed by the LEFT/TOP/RIGHT/BOTTOM constants. They are filled from XML attributes in initView,
 * or later through setIcon/setIcons, which ask for a redraw. onMeasure widens or heightens the
 * view for icons when the parent's spec allows. onDraw shifts the canvas so text and icons stay
 * centered as a group, lets the base class draw the text, then places each icon around the
 * measured text in the same shifted coordinates.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.ralranix.geomatics.survey.R
import kotlin.annotation.AnnotationRetention
import kotlin.math.max
import kotlin.math.min

class IconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Source-only marker for int parameters that must be one of the side constants below; nothing
     * checks it at run time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class DrawGravity

    /**
     * The side constants are also indexes into icons, widths and heights, so they must stay within
     * 0 to 3.
     */
    companion object {
        const val LEFT: Int = 0
        const val TOP: Int = 1
        const val RIGHT: Int = 2
        const val BOTTOM: Int = 3

    }
    /**
     * A slot is null when that side has no icon; onMeasure and onDraw skip null slots.
     */
    private var icons: Array<Drawable?> = arrayOfNulls(4)
    /**
     * Target box per side in pixels; the draw code fits or places icons by these sizes even when
     * the drawable's own size differs.
     */
    private var widths = IntArray(4)
    private var heights = IntArray(4)
    /**
     * Separate paint used only to measure text width in onMeasure; it is given the view's current
     * text size before each measure.
     */
    private val measureTextPaint = Paint()


    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // Centered text matches onDraw, which places every icon relative to the view's padded
        // center.
        gravity = Gravity.CENTER
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.IconView)
        // A missing drawable attribute leaves the slot null, so that side draws nothing.
        icons[LEFT] =
            typedArray.getDrawable(R.styleable.IconView_leftIcon)
        icons[TOP] =
            typedArray.getDrawable(R.styleable.IconView_topIcon)
        icons[RIGHT] =
            typedArray.getDrawable(R.styleable.IconView_rightIcon)
        icons[BOTTOM] =
            typedArray.getDrawable(R.styleable.IconView_bottomIcon)

        // Each box dimension falls back to 32 px when its attribute is absent.
        widths[LEFT] = typedArray.getDimensionPixelSize(R.styleable.IconView_leftIconWidth, 32)
        widths[TOP] = typedArray.getDimensionPixelSize(R.styleable.IconView_topIconWidth, 32)
        widths[RIGHT] = typedArray.getDimensionPixelSize(R.styleable.IconView_rightIconWidth, 32)
        widths[BOTTOM] = typedArray.getDimensionPixelSize(R.styleable.IconView_bottomIconWidth, 32)

        heights[LEFT] = typedArray.getDimensionPixelSize(R.styleable.IconView_leftIconHeight, 32)
        heights[TOP] = typedArray.getDimensionPixelSize(R.styleable.IconView_topIconHeight, 32)
        heights[RIGHT] = typedArray.getDimensionPixelSize(R.styleable.IconView_rightIconHeight, 32)
        heights[BOTTOM] = typedArray.getDimensionPixelSize(R.styleable.IconView_bottomIconHeight, 32)

        typedArray.recycle()
    }

    /**
     * Only an AT_MOST width is recomputed from the text and the side icons. After that, EXACTLY
     * specs override the measured size, and an AT_MOST height adds the top and bottom icon
     * heights. Example: text 100 px wide, padding 10 on each side, a left icon 32 px wide and
     * compound padding 8 give 100 + 20 + 40 = 160 px, which is passed down as an EXACTLY spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (text != null) {

            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            var width = MeasureSpec.getSize(widthMeasureSpec)
            if (widthMode == MeasureSpec.AT_MOST) {
                measureTextPaint.textSize = textSize
                // Measures the text itself, not the hint, so empty text with a hint adds no width
                // here.
                val measureText = measureTextPaint.measureText(text.toString())
                width = paddingLeft + measureText.toInt() + paddingRight
                if (icons[LEFT] != null || icons[RIGHT] != null) {
                    if (icons[LEFT] != null) {
                        width += widths[LEFT] + compoundDrawablePadding
                    }
                    if (icons[RIGHT] != null) {
                        width += widths[RIGHT] + compoundDrawablePadding
                    }
                }
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(max(width.toFloat(), measureText).toInt(), MeasureSpec.EXACTLY),
                    heightMeasureSpec
                )
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        var viewWidth = measuredWidth
        var viewHeight = measuredHeight
        // Modes are read again from the original specs, not from the EXACTLY spec passed to super,
        // so a computed AT_MOST width is kept as measured.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = width
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = height
        } else if (heightMode == MeasureSpec.AT_MOST) {
            if (icons[TOP] != null) {
                viewHeight += heights[TOP]
            }
            if (icons[BOTTOM] != null) {
                viewHeight += heights[BOTTOM]
            }
        }
        setMeasuredDimension(viewWidth, viewHeight)
    }

    /**
     * translateText must run before super.onDraw so the text is shifted. The icons are drawn
     * afterwards and the translate is never undone, so they share the same offset.
     */
    override fun onDraw(canvas: Canvas) {
        val drawablePadding = compoundDrawablePadding

        translateText(canvas, drawablePadding)
        super.onDraw(canvas)

        // 绘制Compounds Drawables
        val centerX = ((width + paddingLeft - paddingRight) / 2).toFloat()
        val centerY = ((height + paddingTop - paddingBottom) / 2).toFloat()
        // Falls back to the hint when the text is empty, so icons sit around the visible hint
        // instead of collapsing toward the center.
        val text1 = if(text.toString().isEmpty()) hint else text
        // Half the text width, which is the distance from center to each text edge; it places the
        // left and right icons.
        val measureText = paint.measureText(text1.toString()) / 2f
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        // Half the font height (descent minus ascent); it keeps the top and bottom icons clear of
        // the text line.
        val halfTextHeight = (fontMetrics.descent - fontMetrics.ascent) / 2f
        if (icons[LEFT] != null) {
            //left
            icons[LEFT] = updateLeftBound(
                icons[LEFT]!!,
                centerX,
                centerY,
                measureText,
                drawablePadding
            )
            canvas.save()
            icons[LEFT]?.state = drawableState
            icons[LEFT]?.draw(canvas)
            canvas.restore()
        }
        if (icons[RIGHT] != null) {
            // The right icon starts one padding past the text's right edge. It is vertically
            // centered on centerY at its configured box size, with no aspect fitting.
            val iconLeft =
                (centerX + measureText + drawablePadding).toInt()
            val iconTop = (centerY - heights[RIGHT] / 2).toInt()
            icons[RIGHT]?.setBounds(
                iconLeft,
                iconTop,
                iconLeft + widths[RIGHT],
                iconTop + heights[RIGHT]
            )
            canvas.save()
            icons[RIGHT]?.draw(canvas)
            canvas.restore()
        }
        if (icons[TOP] != null) {
            //top
            icons[TOP] = updateTopBound(
                icons[TOP]!!,
                centerX,
                centerY,
                halfTextHeight,
                drawablePadding
            )
            canvas.save()
            icons[TOP]?.state = drawableState
            icons[TOP]?.draw(canvas)
            canvas.restore()
        }
        if (icons[BOTTOM] != null) {
            // The bottom icon is horizontally centered and starts one padding below the text's
            // lower edge, also at its configured box size.
            val iconLeft =(centerX - widths[BOTTOM] / 2).toInt()
            val iconTop = (centerY + halfTextHeight + drawablePadding).toInt()
            icons[BOTTOM]?.setBounds(
                iconLeft,
                iconTop,
                iconLeft + widths[BOTTOM],
                iconTop + heights[BOTTOM]
            )
            canvas.save()
            icons[BOTTOM]?.draw(canvas)
            canvas.restore()
        }
    }


    /**
     * Shifts the canvas by half the space the icons take, so icons and text are centered together.
     * Example: a left icon alone, 32 wide with padding 8, gives offsetX = (32 + 8) / 2 = 20. A
     * left icon of 32 with a right icon of 24 gives (32 - 24) / 2 = 4, because the paddings
     * cancel. Heights work the same way vertically.
     */
    private fun translateText(canvas: Canvas, drawablePadding: Int) {
        val offsetX: Int = if (icons[LEFT] != null && icons[RIGHT] != null) {
            (widths[LEFT] - widths[RIGHT]) / 2
        } else if (icons[LEFT] != null) {
            (widths[LEFT] + drawablePadding) / 2
        } else if (icons[RIGHT] != null) {
            -(widths[RIGHT] + drawablePadding) / 2
        } else {
            0
        }
        val offsetY: Int = if (icons[TOP] != null && icons[BOTTOM] != null) {
            (heights[TOP] - heights[BOTTOM]) / 2
        } else if (icons[TOP] != null) {
            (heights[TOP] + drawablePadding) / 2
        } else if (icons[BOTTOM] != null) {
            -(heights[BOTTOM] + drawablePadding) / 2
        } else {
            0
        }
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
    }

    /**
     * Fits the top icon into its box by scaling down only, keeping its aspect ratio, then puts it
     * above the text's top edge with one padding between. Example: a 64x48 drawable in a 32x32 box
     * gets ratio min(0.5, 0.667) = 0.5, so it is drawn 32x24. deltaY = round(0.5 * (32 - 24)) = 4
     * raises it so it sits centered within the box's height.
     */
    private fun updateTopBound(
        drawable: Drawable,
        centerX: Float,
        centerY: Float,
        halfTextHeight: Float,
        drawablePadding: Int
    ): Drawable {
        // 确认drawable原始宽高
        val rawIconWidth: Int = drawable.intrinsicWidth
        val rawIconHeight: Int = drawable.intrinsicHeight

        // 按View大小自适应,同时保留原始比例(宽大小处理)
        val iconWidth = widths[TOP]
        val iconHeight = heights[TOP]
        drawable.bounds =
            Rect(
                (centerX - widths[TOP] / 2).toInt(),
                (centerY - halfTextHeight - drawablePadding).toInt() - heights[TOP],
                (centerX - widths[TOP] / 2).toInt() + widths[TOP],
                (centerY - halfTextHeight - drawablePadding).toInt()
            )

        // Icons no larger than the box keep their intrinsic size (ratio 1); they are never
        // enlarged.
        val ratio: Float = if (rawIconWidth > iconWidth || rawIconHeight > iconHeight) {
            min(
                iconWidth.toFloat() / rawIconWidth,
                iconHeight.toFloat() / rawIconHeight
            )
        } else {
            1.0f
        }
        val scaleWidth = ratio * rawIconWidth
        val deltaX: Int = Math.round(0.5f * (iconWidth - scaleWidth))
        val scaleHeight = ratio * rawIconHeight
        val deltaY: Int = Math.round(0.5f * (iconHeight - scaleHeight))
        val left =
            (centerX - Math.round(scaleWidth) / 2f).toInt()
        val top =
            (centerY - halfTextHeight - drawablePadding - deltaY).toInt() - Math.round(scaleHeight)
        val right = left + Math.round(scaleWidth)
        val bottom =
            (centerY - halfTextHeight - drawablePadding - deltaY).toInt()

        drawable.bounds =
            Rect(left, top, right, bottom)
        return drawable
    }

    /**
     * Uses the same scale-down-only fit as updateTopBound. The icon's right edge sits one padding
     * left of the text's left edge, and the icon is vertically centered on centerY with no box
     * offset.
     */
    private fun updateLeftBound(
        drawable: Drawable,
        centerX: Float,
        centerY: Float,
        halfTextWidth: Float,
        drawablePadding: Int
    ): Drawable {
        // 确认drawable原始宽高
        val rawIconWidth: Int = drawable.intrinsicWidth
        val rawIconHeight: Int = drawable.intrinsicHeight

        // 按View宽高比例自适应
        val iconWidth = widths[LEFT]
        val iconHeight = heights[LEFT]
        val ratio = if (rawIconWidth > iconWidth || rawIconHeight > iconHeight) {
            min(iconWidth.toFloat() / rawIconWidth, iconHeight.toFloat() / rawIconHeight)
        } else {
            1.0f
        }
        val scaleWidth = ratio * rawIconWidth
        val deltaX = Math.round(0.5f * (iconWidth - scaleWidth))
        val scaleHeight = ratio * rawIconHeight
        val deltaY = Math.round(0.5f * (iconHeight - scaleHeight))

        // 按新的宽高绘制
        val left = (centerX - drawablePadding - halfTextWidth - Math.round(scaleWidth)).toInt()
        val top = (centerY - Math.round(scaleHeight) / 2f).toInt()
        val right = left + Math.round(scaleWidth)
        val bottom = top + Math.round(scaleHeight)
        this.icons[LEFT]?.bounds = Rect(left, top, right, bottom)
        return drawable
    }

    /**
     * Passing 0 as drawableId clears that side. The width and height keep their previous values,
     * which may be the XML defaults.
     */
    fun setIcon(
        @DrawGravity
        gravity: Int,
        drawableId: Int
    ) {
        icons[gravity] = if (drawableId == 0) {
            null
        } else {
            resources.getDrawable(drawableId)
        }
        // postInvalidate only redraws and does not request layout, so the measured size stays as
        // it is until something else triggers a new measure.
        postInvalidate()
    }

    /**
     * Sets the drawable and its box together; gravity indexes the arrays directly, so it must be
     * one of the side constants.
     */
    fun setIcon(
        @DrawGravity
        gravity: Int,
        drawable: Drawable,
        width: Int,
        height: Int
    ) {

        icons[gravity] = drawable
        widths[gravity] = width
        heights[gravity] = height
        postInvalidate()
    }

    fun setIcons(
        drawables: Array<Drawable?>?,
        widths: IntArray?,
        heights: IntArray?
    ) {
        // If any array is null or shorter than four, the call is ignored and the current icons
        // stay. Longer arrays are accepted, and only indexes 0 to 3 are read.
        if (drawables == null || drawables.size < 4 ||
            widths == null || widths.size < 4 ||
            heights == null || heights.size < 4
        ) {
            return
        }
        // The caller's arrays are kept by reference, so later changes to them alter what the next
        // redraw draws.
        this.icons = drawables
        this.widths = widths
        this.heights = heights
        postInvalidate()
    }

}
