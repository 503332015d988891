/*
 * A labelled value cell. Each of the three properties stores its value and pushes it to the
 * inflated TextViews, and XML attributes set the first title and value.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

/**
 * One cell of the base station status panel: a title over a value, whose text and colour the
 * status page updates as data arrives.
 */
class StatusItemView : FrameLayout {
    /**
     * These stay null in edit mode, so the setters then keep the value without showing it.
     */
    private var tv_title: TextView? = null
    private var tv_value: TextView? = null

    var title: String? = null
        set(value) {
            field = value
            tv_title?.text = value ?: ""
        }

    var value: String? = null
        set(value) {
            field = value
            tv_value?.text = value ?: ""
        }

    /** Colour (ARGB) of the value text. */
    var valueColor: Int = 0
        set(value) {
            field = value
            tv_value?.setTextColor(value)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout preview skips inflation and leaves the text views null.
        if (isInEditMode) {
            return
        }
        View.inflate(context, R.layout.rtkbasesetting_item_status, this)
        tv_title = findViewById(R.id.tv_title)
        tv_value = findViewById(R.id.tv_value)
        // Takes valueColor from the layout's own text colour, so reading it before any change
        // gives the real colour rather than 0.
        valueColor = tv_value!!.currentTextColor

        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusItemView)
        try {
            title = array.getString(R.styleable.StatusItemView_status_title)
            // A missing value attribute shows -- until data arrives; a missing title shows empty
            // text.
            value = array.getString(R.styleable.StatusItemView_status_value) ?: "--"
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            array.recycle()
        }
    }
}
