/*
 * Shows a title, an optional description and a checkbox, set from XML attributes or from
 * properties that write directly into the inflated views. The checked state lives in the CheckBox
 * itself. Taps on the checker_cover overlay do not toggle it but report the current state to
 * checkerClickAction, leaving the change to the caller. The overlay is only shown while
 * actionClickable is true and the view was enabled when it was set.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.xa.xdk.R

class ListSaoItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Backing store for actionClickable, since that property has no field of its own.
     */
    private var actionClickableFlag: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saolistitem_checkbox, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ListSaoItem)
        run {
        title = a.getString(R.styleable.ListSaoItem_saoTitle)
        checked = a.getBoolean(R.styleable.ListSaoItem_saoChecked, false)
        description = a.getString(R.styleable.ListSaoItem_saoDescription) ?: ""
        actionClickable = a.getBoolean(R.styleable.ListSaoItem_saoActionClickable, false)
        }
        a.recycle()
        findViewById<View>(R.id.checker_cover).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Passes the state before any change; the caller sets checked itself if it wants a
                // toggle.
                checkerClickAction?.invoke(checked);
            }
        });
    }

    var title: CharSequence?
        get() = findViewById<TextView>(R.id.tv_title).text
        set(value) {
            findViewById<TextView>(R.id.tv_title).text = value
        }

    /**
     * The getter reads the CheckBox, so the backing field only mirrors the last value set here and
     * is never read.
     */
    var checked: Boolean = false
        get() = findViewById<CheckBox>(R.id.checker).isChecked
        set(value) {
            field = value
            findViewById<CheckBox>(R.id.checker).isChecked = field
        }

    var description: CharSequence?
        get() = findViewById<TextView>(R.id.tv_description).text
        set(value) {
            findViewById<TextView>(R.id.tv_description).text = value
            findViewById<TextView>(R.id.tv_description).visibility =
                if (value.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

    var actionClickable: Boolean
        get() = actionClickableFlag
        set(value) {
            actionClickableFlag = value
            findViewById<View>(R.id.checker_cover).visibility =
                if (value&&isEnabled) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

    /**
     * Receives the checked state at tap time; while null, cover taps do nothing.
     */
    var checkerClickAction: ((getCheckedStatus: Boolean)-> Unit)? = null
}
