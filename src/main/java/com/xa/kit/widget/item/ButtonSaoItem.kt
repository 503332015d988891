/*
 * Compound list item that inflates a layout with a title, an optional description, an action
 * button, a help icon and button, and a badge. The constructor reads styled attributes and routes
 * them through the property setters, which write straight to the child views. The action button is
 * enabled only while both actionClickable and the item itself are enabled. The click callbacks
 * receive the item.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.xa.xdk.R
import kotlinx.android.synthetic.main.kit_widget_saoitem_button.view.*

class ButtonSaoItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    private var actionClickableValue: Boolean = false

    init {
        // Inflation must come first, because the synthetic accessors used by the setters look up
        // children of this layout.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_button, this)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonSaoItem)
        val saoBadgeVisible = ta.getBoolean(R.styleable.ButtonSaoItem_saoBadgeVisible, false)
        val saoHelpVisible = ta.getBoolean(R.styleable.ButtonSaoItem_saoHelpVisible, false)
        val saoActionClickable = ta.getBoolean(R.styleable.ButtonSaoItem_saoActionClickable, false)
        val saoTitle = ta.getString(R.styleable.ButtonSaoItem_saoTitle)
        val saoText = ta.getString(R.styleable.ButtonSaoItem_saoText)
        val saoDescription = ta.getString(R.styleable.ButtonSaoItem_saoDescription)
        // Values are copied out before recycle, since the TypedArray must not be read afterwards.
        ta.recycle()

        // These properties have no backing fields, so assigning them before their declarations
        // only touches child views that already exist.
        run {
        this.title = saoTitle
        this.text = saoText
        this.description = saoDescription
        this.helpVisible = saoHelpVisible
        this.badgeVisible = saoBadgeVisible
        this.actionClickable = saoActionClickable
        }
    }

    var title: CharSequence?
        get() = tv_title.text
        set(value) {
            tv_title.text = value
        }

    var description: CharSequence?
        get() = tv_description.text
        set(value) {
            tv_description.text = value
            // A null or empty description is GONE and takes no space; the title has no such rule.
            tv_description.visibility = if (value != null && value.isNotEmpty()) View.VISIBLE else View.GONE
        }

    var text: CharSequence?
        get() = btn_button.text
        set(value) {
            btn_button.text = value
        }

    var helpVisible: Boolean
        get() = img_help.visibility == View.VISIBLE
        set(value) {
            // The getter reads only the icon's state, and this setter keeps the icon and the help
            // button in step.
            img_help.visibility = if (value) View.VISIBLE else View.GONE
            btn_help.visibility = if (value) View.VISIBLE else View.GONE
        }

    var badgeVisible: Boolean
        get() = img_badge.visibility == View.VISIBLE
        set(value) {
            img_badge.visibility = if (value) View.VISIBLE else View.GONE
        }

    // The flag is held in a field declared before init, so the value applied by init is kept.
    var actionClickable: Boolean
        get() = actionClickableValue
        set(value) {
            actionClickableValue = value
            // The flag is combined with the item's own state, so disabling the item also disables
            // the button; setEnabled applies the same rule again.
            btn_button.isEnabled = value && isEnabled
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tv_title.isEnabled = enabled
        // Uses actionClickable as well, so a button turned off through actionClickable stays off
        // when the item is enabled.
        btn_button.isEnabled = actionClickable && isEnabled
    }

    private var onClickAction: ((item: ButtonSaoItem) -> Unit)? = null

    fun setClickAction(action: (item: ButtonSaoItem) -> Unit) {
        onClickAction = action
        // The listener reads the field at click time; while the button is disabled, clicks are not
        // delivered.
        btn_button.setOnClickListener {
            onClickAction?.invoke(this)
        }
    }

    private var onHelpClickAction: ((item: ButtonSaoItem) -> Unit)? = null

    fun setHelpClickAction(action: (item: ButtonSaoItem) -> Unit) {
        onHelpClickAction = action
        btn_help.setOnClickListener {
            // Inside the lambda, this is the ButtonSaoItem, so the callback receives the item
            // rather than the help button.
            onHelpClickAction?.invoke(this)
        }
    }
}
