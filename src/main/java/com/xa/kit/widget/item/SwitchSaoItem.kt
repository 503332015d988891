/*
 * Shows a title, an optional description, a badge, a help icon and a switch (cb_switch). These are
 * configured from the sao attributes or from properties that write directly into the inflated
 * views. Init reads every attribute into locals, recycles the TypedArray, then applies the values
 * through the property setters. The switch accepts input only when actionClickable and the view's
 * enabled state are both true, and setEnabled and the actionClickable setter each recompute this.
 * Click callbacks run only after setSwitchChangedAction or setHelpClickAction has installed their
 * listeners.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.xa.xdk.R

/**
 * SwitchSaoItem
 *
 * app:saoBadgeVisible="true|false"
 * app:saoHelpVisible="true|false"
 * app:saoActionClickable="true|false"
 * app:saoTitle="string"
 * app:saoDescription="string"
 * app:saoChecked="true|false"
 */
class SwitchSaoItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Held in a field so the listener always calls the latest action; a second setter call
     * replaces it.
     */
    private var onSwitchChangeAction: ((SwitchSaoItem) -> Unit)? = null
    private var onHelpClickAction: ((SwitchSaoItem) -> Unit)? = null
    private var actionClickableFlag: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_switch, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwitchSaoItem)
        val badges = a.getBoolean(R.styleable.SwitchSaoItem_saoBadgeVisible, false)
        val help = a.getBoolean(R.styleable.SwitchSaoItem_saoHelpVisible, false)
        val clickable = a.getBoolean(R.styleable.SwitchSaoItem_saoActionClickable, false)
        val title = a.getString(R.styleable.SwitchSaoItem_saoTitle)
        val checked = a.getBoolean(R.styleable.SwitchSaoItem_saoChecked, false)
        val description = a.getString(R.styleable.SwitchSaoItem_saoDescription)
        a.recycle()
        // this. separates the properties from the same-named locals read above.
        run {
        this.title = title
        this.checked = checked
        this.description = description
        this.helpVisible = help
        this.badgeVisible = badges
        actionClickable = clickable
        }

    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<TextView>(R.id.tv_title).isEnabled = enabled
        // Example: with actionClickable false the switch stays disabled even after
        // setEnabled(true); both must be true.
        findViewById<AppCompatCheckBox>(R.id.cb_switch).isEnabled = actionClickable && isEnabled;
    }

    var title: CharSequence?
        get() = findViewById<TextView>(R.id.tv_title).text
        set(value) {
            findViewById<TextView>(R.id.tv_title).text = value
        }
    /**
     * No backing field: the switch view is the only store of the checked state.
     */
    var checked: Boolean
        get() = findViewById<AppCompatCheckBox>(R.id.cb_switch).isChecked
        set(value) {
            findViewById<AppCompatCheckBox>(R.id.cb_switch).isChecked = value
        }

    var description: CharSequence?
        get() = findViewById<TextView>(R.id.tv_description).text
        set(value) {
            findViewById<TextView>(R.id.tv_description).text = value
            // GONE for null or empty text, so the row collapses to the title alone.
            findViewById<TextView>(R.id.tv_description).visibility =
                if (value.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

    fun setSwitchChangedAction(action: (SwitchSaoItem) -> Unit) {
        onSwitchChangeAction = action
        findViewById<AppCompatCheckBox>(R.id.cb_switch).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // CompoundButton toggles itself before calling click listeners, so checked already
                // returns the new state here.
                onSwitchChangeAction?.invoke(this@SwitchSaoItem)
            }
        })
    }

    fun setHelpClickAction(action: (SwitchSaoItem) -> Unit) {
        onHelpClickAction = action
        findViewById<View>(R.id.btn_help).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onHelpClickAction?.invoke(this@SwitchSaoItem)
            }
        });
    }

    /**
     * Reports only img_help; the setter keeps btn_help in step so the two share one state.
     */
    var helpVisible: Boolean
        get() = findViewById<ImageView>(R.id.img_help).visibility == View.VISIBLE
        set(value) {
            findViewById<ImageView>(R.id.img_help).visibility =
                if (value) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            findViewById<View>(R.id.btn_help).visibility =
                if (value) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        }

    var badgeVisible: Boolean
        get() = findViewById<ImageView>(R.id.img_badge).visibility == View.VISIBLE
        set(value) {
            findViewById<ImageView>(R.id.img_badge).visibility =
                if (value) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    var actionClickable: Boolean
        get() = actionClickableFlag
        set(value) {
            actionClickableFlag = value
            // Uses isEnabled at call time; a later setEnabled recomputes the same expression.
            findViewById<AppCompatCheckBox>(R.id.cb_switch).isEnabled = value&&isEnabled;
        }
}
