/*
 * Divider row that inflates a layout with one title text and takes its initial title from the
 * saoTitle styled attribute.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.xa.xdk.R
import kotlinx.android.synthetic.main.kit_widget_saoitem_divider.view.*

class DividerSaoItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_divider, this)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DividerSaoItem)
        val saoTitle = ta.getString(R.styleable.DividerSaoItem_saoTitle)
        ta.recycle()

        // Title has no backing field, so setting it before its declaration only writes to the
        // inflated text view.
        run { this.title = saoTitle }
    }

    var title: CharSequence?
        get() = tv_title.text
        set(value) {
            tv_title.text = value
            // A null or empty title is GONE and takes no layout space.
            tv_title.visibility = if (value != null && value.isNotEmpty()) View.VISIBLE else View.GONE
        }
}
