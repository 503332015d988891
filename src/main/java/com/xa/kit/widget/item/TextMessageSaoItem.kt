/*
 * A FrameLayout row that shows a title, a text with an optional trailing icon, a description, a
 * badge and a help image with its button. Each property writes straight to its inflated view. The
 * init block copies the XML attributes into locals, recycles the array, then applies them through
 * the setters. Only the help button has a click callback, and it has no enable flag. Text color
 * has a property but is not read from XML here.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.xa.xdk.R
import kotlinx.android.synthetic.main.kit_widget_saoitem_text_message.view.*

class TextMessageSaoItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var onHelpClickAction: ((TextMessageSaoItem) -> Unit)? = null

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
            // The value is a drawable resource id placed at the end (right) of tv_text; 0, the XML
            // default, clears it.
            tv_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, value, 0)
        }
    var description: CharSequence?
        get() = tv_description.text
        set(value) {
            tv_description.text = value
            // Hidden on null or empty, so an item without a description takes no space.
            tv_description.isVisible = !value.isNullOrEmpty()
        }
    var helpVisible: Boolean
        get() = img_help.isVisible
        set(value) {
            // img_help and btn_help are shown or hidden together, while the getter reports only
            // img_help.
            img_help.isVisible = value
            btn_help.isVisible = value
        }
    var badgeVisible: Boolean
        get() = img_badge.isVisible
        set(value) {
            img_badge.isVisible = value
        }

    init {
        // Inflation must come before the attribute block, because every setter below touches the
        // inflated views.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_text_message, this)
        context.obtainStyledAttributes(attrs, R.styleable.TextMessageSaoItem).apply {
            val cBadgeVisible = getBoolean(R.styleable.TextMessageSaoItem_saoBadgeVisible, false)
            val cHelpVisible = getBoolean(R.styleable.TextMessageSaoItem_saoHelpVisible, false)
            val cTitle = getString(R.styleable.TextMessageSaoItem_saoTitle)
            val cText = getString(R.styleable.TextMessageSaoItem_saoText)
            val cTextIcon = getResourceId(R.styleable.TextMessageSaoItem_saoTextIcon, 0)
            val cDescription = getString(R.styleable.TextMessageSaoItem_saoDescription)
            // The values were copied into locals above, because the TypedArray must not be read
            // after recycle.
            recycle()
            title = cTitle
            text = cText
            textIcon = cTextIcon
            description = cDescription
            helpVisible = cHelpVisible
            badgeVisible = cBadgeVisible
        }
    }

    fun setHelpClickAction(action: (TextMessageSaoItem) -> Unit) {
        onHelpClickAction = action
        // Any click on btn_help calls the stored action with this item; calling again replaces
        // both the action and the listener.
        btn_help.setOnClickListener {
            onHelpClickAction?.invoke(this)
        }
    }
}
