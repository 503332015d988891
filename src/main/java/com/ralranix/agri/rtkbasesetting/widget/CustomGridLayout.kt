/*
 * Lays out children in a fixed number of equal-width columns and can draw divider lines between
 * rows and columns. onLayout and dispatchDraw number grid slots the same way: with layoutFixed, a
 * GONE child still takes a slot and leaves an empty cell; otherwise only visible children are
 * numbered. Height is summed from the layout height of each row's first visible child, plus one
 * divider per gap between rows. Cell positions assume every child shares one measured size.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup

import com.ralranix.agri.rtkbasesetting.R
import kotlin.math.max

class CustomGridLayout : ViewGroup {

    private var showDividers = false
    private var dividerColor = 0xFFEAEAEA.toInt()
    private var dividerWidth = 2
    private var columnCount = 1
    private var layoutFixed = false
    private val linePaint: Paint

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {


        context?.apply {
            obtainStyledAttributes(attrs, R.styleable.CustomGridLayout).apply {
                try {
                    // XML attributes override the field initializers. When an attribute is absent,
                    // the defaults are 3 columns, 2px dividers and colour 0, which is fully
                    // transparent.
                    columnCount = getInt(R.styleable.CustomGridLayout_column_count, 3)
                    dividerWidth = getDimensionPixelSize(R.styleable.CustomGridLayout_divider_width, 2)
                    dividerColor = getColor(R.styleable.CustomGridLayout_divider_color, 0x0)
                    showDividers = getBoolean(R.styleable.CustomGridLayout_divider_show,false)
                    layoutFixed = getBoolean(R.styleable.CustomGridLayout_layout_fixed,false)
                } finally {
                    recycle()
                }
            }
        }
        // Keeps the later divisions and modulo by columnCount away from zero or negative values.
        columnCount = max(columnCount,1)
        linePaint = Paint()
        linePaint.color = dividerColor
        linePaint.strokeWidth = dividerWidth.toFloat()
    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var currentHeight = 0
        var rows: Int
        val bWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
        val bHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        var validHeight = paddingTop + paddingBottom
        val validWidth = width - paddingLeft - paddingRight

        var j = -1
        var z = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val lp = child.layoutParams
                // Each column gets an equal share of the width left after dividers. For example,
                // 1000px usable width, 3 columns and 2px dividers give (1000 - 4) / 3 = 332px.
                val childWidthSpec = MeasureSpec.makeMeasureSpec(
                    (validWidth - (columnCount - 1) * dividerWidth) / columnCount,
                    MeasureSpec.EXACTLY
                )
                val childHeightSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(
                        lp.height,
                        MeasureSpec.AT_MOST
                    ), paddingTop + paddingBottom, lp.height
                )
                j++
                if (j % columnCount == 0) {
                    validHeight += lp.height
                }
                child.measure(childWidthSpec, childHeightSpec)
            }
            // z counts slots: every child when layoutFixed is set, otherwise only visible ones.
            if (layoutFixed || !layoutFixed && child.visibility != GONE){
                z++
            }
        }
        // Ceiling division: 7 slots in 3 columns gives 2 + 1 = 3 rows, so the height gains 2
        // divider widths.
        rows = z / columnCount + if (z % columnCount == 0) 0 else 1
        currentHeight = validHeight + dividerWidth * (rows - 1)

        // Without an EXACTLY width spec, the measured width is 0. Without an EXACTLY height spec,
        // the computed grid height is used.
        setMeasuredDimension(if (bWidth) width else 0, if (bHeight) height else currentHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var j = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Under layoutFixed, a GONE child still uses up index j, so its cell stays empty.
            if (layoutFixed){
                j++
            }else if (!layoutFixed && child.visibility != GONE){
                j++
            }
            if (child.visibility == GONE) {
                continue
            }
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val currentColumn = j % columnCount
            val currentRow = j / columnCount
            // Offsets come from this child's own size. For example, index 4 in 3 columns lands at
            // column 1, row 1, which is left = paddingLeft + 332 + 2 with 332px cells and 2px
            // dividers.
            val childLeft = paddingLeft + childWidth * currentColumn +
                    dividerWidth * currentColumn
            val childTop = paddingTop +
                    currentRow * (childHeight + dividerWidth)
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the divider lines are painted over them.
        super.dispatchDraw(canvas)
        var i = 0
        if (!showDividers)
            return
        var j = 0
        var currentHeight = 0
        for (i in 0 until childCount){
            val child = getChildAt(i)
            if (layoutFixed){
                j++
            }else if (!layoutFixed && child.visibility != GONE){
                j++
            }
        }
        val rows = j / columnCount + if (j % columnCount == 0) 0 else 1
        var lineLength: Int
        var lineX: Int
        var lineY: Int
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        //画横线
        for (row in 1 until rows){
            // The line is centred in the divider gap above the child at index row * columnCount,
            // which is the first child of each row after the first.
            val child = getChildAt(row * columnCount)
            lineLength = paddingLeft
            lineY = child.top - dividerWidth / 2
            lineX = width - paddingRight
            canvas.drawLine(
                lineLength.toFloat(), lineY.toFloat(),
                lineX.toFloat(), lineY.toFloat(), linePaint
            )
        }

        //画竖线
        i = 0
        // Sums the heights of each row's first child to get how far the vertical lines run.
        while (i < rows){
            val child = getChildAt(i * columnCount)
            currentHeight += child.measuredHeight
            i++
        }
        currentHeight+=(rows-1)*dividerWidth
        for (j in 1 until columnCount){
            // Vertical lines come from the first row's children, so lines are drawn only as
            // far as those children reach.
            val child = getChildAt(j) ?: break
            // Half a divider left of the child's edge centres the line in the gap between columns.
            lineX = child.left - dividerWidth / 2
            lineLength = paddingTop
            lineY = lineLength + currentHeight
            canvas.drawLine(
                lineX.toFloat(), lineLength.toFloat(),
                lineX.toFloat(), lineY.toFloat(), linePaint
            )
        }

    }
}
