/*
 * Compound view that shows a title and a status icon, where the icon mirrors the view's own
 * selected state. The title comes from the status_title XML attribute or from the title property,
 * and setSelected passes the flag on to the icon.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

class RtcmStatusItemView : FrameLayout {
    /**
     * Stay null in the layout editor, where inflation is skipped, so every use of them is
     * null-safe.
     */
    private var tv_title: TextView? = null
    private var iv_icon: ImageView? = null

    var title: String? = null
        set(value) {
            field = value
            // A null title clears the text instead of leaving the old text in place.
            tv_title?.text = value ?: ""
        }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iv_icon?.isSelected = selected
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Returns before inflating, so the editor preview neither inflates the layout nor reads
        // attributes.
        if (isInEditMode) {
            return
        }
        View.inflate(context, R.layout.rtkbasesetting_item_rtcm_status, this)
        tv_title = findViewById(R.id.tv_title)
        iv_icon = findViewById(R.id.iv_icon)

        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RtcmStatusItemView)
        try {
            title = array.getString(R.styleable.RtcmStatusItemView_status_title)
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the attribute
            // throws.
            array.recycle()
        }
    }

}
