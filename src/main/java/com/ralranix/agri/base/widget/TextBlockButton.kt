/*
 * A labelled row widget that shows an optional icon, a title, a value text and, when editable, a
 * trailing arrow drawable on the value text. The constructor reads title, text, icon and editable
 * from XML attributes, inflates the layout into itself, then looks up the child views and pushes
 * the stored values into them. Each public property keeps its value in a field and mirrors it onto
 * the matching child only when that child exists. Values set before inflation are therefore copied
 * into the views by the constructor afterwards. Enabling or disabling the widget is passed on to
 * the title and value texts.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.xdk.R

class TextBlockButton : BlockButton {

    /**
     * Child views looked up after inflation; they are null until then, so setters that run earlier
     * only store their value.
     */
    private var iv_icon: ImageView? = null
    private var tv_text: TextView? = null
    private var tv_title: TextView? = null


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.baseTextBlockButtonStyle) :
            super(context, attrs, defStyleAttr) {
        // Assigning the properties here runs their setters while the child views are still null,
        // so only the fields change; the lines after inflation copy them into the views.
        context.obtainStyledAttributes(attrs, R.styleable.TextBlockButton).apply {
            try {
                title = getString(R.styleable.TextBlockButton_android_title)
                text = getString(R.styleable.TextBlockButton_android_text)
                // 0 is the fallback when no src attribute is given, and the icon logic treats 0 as
                // no icon.
                icon = getResourceId(R.styleable.TextBlockButton_android_src, 0)
                editable = getBoolean(R.styleable.TextBlockButton_base_attr_editable, false)
            } finally {
                recycle()
            }
        }
        // Inflates the layout with this widget as parent, so the findViewById calls below search
        // its new children.
        View.inflate(context, R.layout.base_blockbutton_text, this)
        iv_icon = findViewById(R.id.iv_icon)

        iv_icon?.visibility = if (icon == 0) View.GONE else View.VISIBLE
        iv_icon?.setImageResource(icon)


        // Title and value are found by the platform ids title and text2; if the layout lacks one,
        // its field stays null and the matching setter never reaches a view.
        tv_title = findViewById(android.R.id.title)

        tv_title?.text = title

        tv_text = findViewById(android.R.id.text2)

        tv_text?.text = text
        // Needed here because the editable setter ran before tv_text existed and so could not
        // place the arrow.
        showEditIcon(editable, isEnabled)

    }

    var title: String? = null
        set(value) {
            field = value
            // A null title is shown as empty text.
            tv_title?.text = value ?: ""
        }

    var text: String? = null
        set(value) {
            field = value
            tv_text?.text = value ?: ""
        }
    /**
     * true lets the value text wrap to two lines, false limits it to one.
     */
    var isLongText = false
        set(value) {
            field = value
            if (value) {
                tv_text?.maxLines = 2
            } else {
                tv_text?.maxLines = 1
            }
        }

    var icon: Int = 0
        set(value) {
            field = value
            // An icon of 0 hides the image view with GONE, so it takes no space in the row.
            iv_icon?.visibility = if (value == 0) View.GONE else View.VISIBLE

            iv_icon?.setImageResource(value)
        }

    /**
     * Sets base_ic_next as the end drawable of the value text when editable and clears it
     * otherwise; end follows layout direction, so in right-to-left layouts the arrow sits on the
     * left.
     */
    private fun showEditIcon(editable: Boolean, enabled: Boolean) {
        tv_text?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (editable)
                R.drawable.base_ic_next
            else 0,
            0
        )
    }

    /**
     * Forwards the enabled state to the title and value texts; the icon view is left as it is.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tv_title?.isEnabled = enabled
        tv_text?.isEnabled = enabled
    }

    /**
     * The property initializers run before the constructor body, so the attribute value assigned
     * there is what sticks; the constructor applies the arrow once the text view is inflated.
     */
    var editable = false
        set(value) {
            field = value
            showEditIcon(value, isEnabled)
        }

    private fun initEditModeView(context: Context, attrs: AttributeSet?) {

        setBackgroundColor(0xFFFFFFFF.toInt())

        ImageView(context)
            .apply {

                setImageResource(icon)

                (layoutParams as LinearLayout.LayoutParams).rightMargin = 32

                addView(this)

                iv_icon = this
            }


        TextView(context)
            .apply {
                text = title
                textSize = 12f
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = 16
                    gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                }
                addView(this)
                tv_title = this
            }

        TextView(context).apply {
            text = this.text
            textSize = 12f
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = 16
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }

            addView(this)

            tv_text = this
        }
    }


}
