/*
 * Stacks child item views vertically with a divider drawable between them. An optional title comes
 * from the saoTitle attribute. The title view belongs to the inflated group layout and is removed
 * from layout when there is no title text.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.xa.xdk.R

class GroupSaoItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    private val header: ViewGroup

    init {
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE
        dividerDrawable = ResourcesCompat.getDrawable(
            resources, R.drawable.base_shape_divider_item,
            null
        )
        // inflate with a root attaches the layout and returns that root, so header is this view
        // itself and title lookups search all of its children.
        header =
            LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_group, this) as ViewGroup
        val a = context.obtainStyledAttributes(attrs, R.styleable.GroupSaoItem)
        val title = a.getString(R.styleable.GroupSaoItem_saoTitle)
        a.recycle()
        // this. is needed because the local title shadows the property.
        run { this.title = title }
    }

    var title: CharSequence?
        get() = header.findViewById<TextView>(R.id.tv_title).text
        set(value) {
            header.findViewById<TextView>(R.id.tv_title).text = value
            header.findViewById<TextView>(R.id.tv_title).visibility =
                if (value.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }
}
