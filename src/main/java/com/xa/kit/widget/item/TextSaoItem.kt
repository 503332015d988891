/*
 * A FrameLayout row with a title, a colored text with an optional end icon, a description, a
 * badge, a help image with its button, and an img_more indicator. Its properties write straight to
 * the inflated views. The init block reads all attributes into locals, recycles the array, then
 * applies them through the setters so visibility rules run. Two callbacks serve clicks on ctn_item
 * and btn_help. actionClickable here only shows or hides img_more.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.xa.xdk.R
import kotlinx.android.synthetic.main.kit_widget_saoitem_text.view.*

class TextSaoItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Unlike the H56 variant, this flag is not checked by the ctn_item listener; it only decides
    // whether img_more is visible.
    var actionClickable = false
        set(value) {
            field = value
            // isEnabled is read only at assignment, so img_more does not update when the enabled
            // state changes later.
            img_more.isVisible = value && isEnabled
        }
    private var onClickAction: ((TextSaoItem) -> Unit)? = null
    private var onHelpClickAction: ((TextSaoItem) -> Unit)? = null

    var title: CharSequence?
        get() = tv_title.text
        set(value) {
            tv_title.text = value
        }
    var text: CharSequence?
        get() = tv_text.text
        set(value) {
            tv_text.text = value
        }
    var textColor: Int
        get() = tv_text.currentTextColor
        set(value) {
            tv_text.setTextColor(value)
        }
    var textIcon: Int = 0
        set(value) {
            field = value
            // Resource id 0 removes the end drawable; any other id is shown at the end of tv_text.
            tv_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, value, 0)
        }
    var description: CharSequence?
        get() = tv_description.text
        set(value) {
            tv_description.text = value
            tv_description.isVisible = !value.isNullOrEmpty()
        }
    var helpVisible: Boolean
        get() = img_help.isVisible
        set(value) {
            img_help.isVisible = value
            // Both help views switch together; the getter reads img_help alone.
            btn_help.isVisible = value
        }
    var badgeVisible: Boolean
        get() = img_badge.isVisible
        set(value) {
            img_badge.isVisible = value
        }


    init {
        // Must run first, since the setters applied after recycle use the inflated views.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_text, this)
        context.obtainStyledAttributes(attrs, R.styleable.TextSaoItem).apply {
            val cBadgeVisible = getBoolean(R.styleable.TextSaoItem_saoBadgeVisible, false)
            val cHelpVisible = getBoolean(R.styleable.TextSaoItem_saoHelpVisible, false)
            val cActionClickable =
                getBoolean(R.styleable.TextSaoItem_saoActionClickable, false)
            val cTitle = getString(R.styleable.TextSaoItem_saoTitle)
            val cText = getString(R.styleable.TextSaoItem_saoText)
            val cTextColor =
                getColor(R.styleable.TextSaoItem_saoTextColor, Color.parseColor("#333333"))
            val cTextIcon = getResourceId(R.styleable.TextSaoItem_saoTextIcon, 0)
            val cDescription = getString(R.styleable.TextSaoItem_saoDescription)
            // All values were taken into locals above, because the TypedArray can't be read after
            // recycle.
            recycle()
            title = cTitle
            text = cText
            textColor = cTextColor
            textIcon = cTextIcon
            description = cDescription
            helpVisible = cHelpVisible
            badgeVisible = cBadgeVisible
            // Assigned last; img_more reflects this flag and the enabled state as it is during
            // construction.
            actionClickable = cActionClickable
        }
    }

    fun setOnClickAction(action: (TextSaoItem) -> Unit) {
        onClickAction = action
        // The click runs the stored action with this item whatever actionClickable is; a new call
        // replaces both the action and the listener.
        ctn_item.setOnClickListener {
            onClickAction?.invoke(this)
        }
    }

    fun setOnHelpClickAction(action: (TextSaoItem) -> Unit) {
        onHelpClickAction = action
        // Calls the help action on any btn_help click, even while helpVisible is false, if the
        // button still gets the click.
        btn_help.setOnClickListener {
            onHelpClickAction?.invoke(this)
        }
    }
}
