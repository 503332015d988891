/*
 * Builds a one-button dialog from chained setters that only record values; no view is touched
 * until onViewCreated inflates base_dialog_ok and applies them. For title, icon, message and
 * button text, a nonzero resource id wins over the direct value. Any piece left empty or null is
 * hidden with GONE. The checkbox writes its state back into optionChecked, so isOptionChecked
 * reports the user's choice when the OK action runs. Setters called after the view exists do not
 * update it.
 */
package com.ralranix.agri.base.widget.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat

import com.xa.xdk.R
import com.xa.xdk.common.Res

class OKDialog : CommonDialog<OKDialog>() {

    /**
     * Each piece of text is held twice, as a resource id and as a plain value; an id of 0 means
     * unset and leaves the plain value in force.
     */
    private var titleId: Int = 0
    private var title: String = ""

    private var iconId: Int = 0
    private var iconDrawable: Drawable? = null

    private var messageId: Int = 0
    private var message: String = ""

    private var subMessageId: Int = 0
    private var subMessage: String = ""

    /**
     * Written by the checkbox listener as well as by setOptionChecked, so it follows the box once
     * the view exists.
     */
    private var optionChecked = false
    private var optionVisible = false

    private var okText: String = ""
    /**
     * Defaults to a resource id; setOkText(String) clears it so that its text is shown.
     */
    private var okTextId: Int = R.string.base_button_yes

    /**
     * Receives this dialog, so it can read isOptionChecked; it runs before any dismissal.
     */
    private var okClickAction: ((OKDialog) -> Unit)? = null

    /**
     * When false, the OK button leaves the dialog open and closing it is left to the action.
     */
    private var dismissAfterClick = true

    /**
     * Turns off only the post-layout switch to start alignment; with it off, the texts stay
     * centered.
     */
    private var autoAdjustTextAlign = true

    fun setTitle(resId: Int): OKDialog {
        this.titleId = resId
        return this
    }

    fun setTitle(title: String): OKDialog {
        this.title = title
        return this
    }

    fun setIcon(drawable: Drawable): OKDialog {
        this.iconDrawable = drawable
        return this
    }

    fun setIcon(resId: Int): OKDialog {
        this.iconId = resId
        return this
    }

    fun setMessage(message: String): OKDialog {
        this.message = message
        return this
    }

    fun setMessage(resId: Int): OKDialog {
        this.messageId = resId
        return this
    }

    fun setSubMessage(subMessage: String): OKDialog {
        this.subMessage = subMessage
        return this
    }

    fun setOptionChecked(checked: Boolean): OKDialog {
        this.optionChecked = checked
        return this
    }

    fun isOptionChecked(): Boolean {
        return this.optionChecked
    }

    fun setOptionVisible(visible: Boolean): OKDialog {
        this.optionVisible = visible
        return this
    }

    fun setDismissAfterClick(enabled: Boolean): OKDialog {
        this.dismissAfterClick = enabled
        return this
    }

    fun setAutoAdjustTextAlign(enabled: Boolean): OKDialog {
        this.autoAdjustTextAlign = enabled
        return this
    }

    /**
     * Clearing okTextId matters: otherwise onViewCreated would replace this text with the default
     * yes label.
     */
    fun setOkText(text: String): OKDialog {
        this.okText = text
        this.okTextId = 0
        return this
    }

    /**
     * Passing 0 falls back to okText, which is empty unless setOkText(String) ran earlier, giving
     * a blank button.
     */
    fun setOkText(resId: Int): OKDialog {
        this.okTextId = resId
        return this
    }

    fun setOnOkClick(action: ((OKDialog) -> Unit)?): OKDialog {
        okClickAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The width is a fixed dimension, and the height wraps the inflated layout's content.
        dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        setContentView(R.layout.base_dialog_ok)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resolving the id here overwrites title, so setTitle(resId) beats setTitle(String)
        // whatever the call order; setTitle("A").setTitle(id) and the reverse both show the id's
        // text.
        if (titleId != 0) {
            this.title = getString(titleId)
        }
        if (this.title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = this.title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }

        if (iconId != 0) {
            // The resource drawable replaces any drawable passed to setIcon(Drawable); with a null
            // theme, theme attributes inside the drawable are not resolved.
            this.iconDrawable = ResourcesCompat.getDrawable(view.context.resources, iconId, null)
        }
        if (this.iconDrawable == null) {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_icon)
                .setImageDrawable(this.iconDrawable)
        }

        if (messageId != 0) {
            this.message = getString(messageId)
        }
        if (this.message.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).text = this.message
            requireView().findViewById<TextView>(R.id.tv_message).gravity =
                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        }

        if (subMessageId != 0) {
            this.subMessage = getString(subMessageId)
        }
        if (this.subMessage.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_sub_message).text = this.subMessage
            requireView().findViewById<TextView>(R.id.tv_sub_message).gravity =
                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.VISIBLE
        }

        adjustTextAlign()

        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).isChecked = optionChecked
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility =
            if (optionVisible) View.VISIBLE else View.GONE
        // Keeps optionChecked in step with the box so isOptionChecked returns the user's choice,
        // including inside the OK action.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option)
            .setOnCheckedChangeListener { _, isChecked ->
                optionChecked = isChecked
            }

        // With the default id the button shows the yes label; setOkText(String) set the id to 0 so
        // its text survives here.
        if (okTextId != 0) {
            this.okText = getString(okTextId)
        }

        requireView().findViewById<Button>(R.id.btn_ok).text = this.okText
        // The action runs first and dismissal second, so the action still sees the dialog and its
        // checkbox state.
        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            okClickAction?.invoke(this@OKDialog)
            if (dismissAfterClick) {
                dismiss()
            }
        }
    }

    // Centers the texts; once laid out, switches them to start alignment if either wraps to several lines.
    private fun adjustTextAlign() {
        // Both views are recentered first, so the check below always starts from centered text.
        requireView().findViewById<TextView>(R.id.tv_message).gravity =
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        requireView().findViewById<TextView>(R.id.tv_sub_message).gravity =
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        if (autoAdjustTextAlign) {
            safeUI {
                // One multi-line view switches both: a one-line message with a three-line
                // sub-message leaves both start-aligned, so the two stay aligned with each other.
                if (requireView().findViewById<TextView>(R.id.tv_message).lineCount > 1
                    || requireView().findViewById<TextView>(R.id.tv_sub_message).lineCount > 1
                ) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity =
                        Gravity.START
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity =
                        Gravity.START
                }
            }
        }
    }
}
