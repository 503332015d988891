/*
 * Shows a confirmation dialog on top of CommonDialog. The chained setters only store values: each
 * text part takes either a string resource id or literal text, and the icon takes a resource id or
 * a Drawable. onViewCreated then resolves these values, hides any part whose text or icon is
 * empty, and wires up the buttons and the checkbox. Both buttons run their stored callback and
 * then dismiss, unless dismissAfterClick is false. A cancel also runs the no callback. Setters
 * must be called before the view is created, because later calls never reach the views.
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
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * 确认对话框
 */
class YesNoDialog : CommonDialog<YesNoDialog>() {

    /**
     * Zero means no resource. A non-zero id wins over the literal title, because onViewCreated
     * overwrites title with the resolved string.
     */
    private var titleId = 0
    private var title = ""
    private var iconId = 0
    private var iconDrawable: Drawable? = null
    private var messageId = 0
    private var message = ""
    private var subMessageId = 0
    private var subMessage = ""
    private var optionChecked = false
    private var optionVisible = false
    private var optionMessageId = 0
    private var optionMessage = ""
    /**
     * This defaults to a real resource, so a literal yesText only shows once setYesText(String)
     * resets this id to 0. The same holds for noTextId.
     */
    private var yesTextId = R.string.base_button_yes
    private var yesText = ""
    private var noTextId = R.string.base_button_no
    private var noText = ""
    /**
     * Applies to both buttons. A cancel is handled separately in onCreate.
     */
    private var dismissAfterClick = true
    private var autoAdjustTextAlign = true
    /**
     * Used only when the message is non-empty. adjustTextAlign may replace it with START.
     */
    private var messageGravity = Gravity.CENTER
    private var subMessageGravity = Gravity.CENTER

    /**
     * Each callback receives the dialog itself, so a handler can read isOptionChecked() before the
     * dialog is dismissed.
     */
    private var yesClickAction: ((YesNoDialog) -> Unit)? = null
    private var noClickAction: ((YesNoDialog) -> Unit)? = null

    fun setTitle(@StringRes resId: Int): YesNoDialog {
        titleId = resId
        return this
    }

    fun setTitle(title: String): YesNoDialog {
        this.title = title
        return this
    }

    fun setIcon(drawable: Drawable): YesNoDialog {
        iconDrawable = drawable
        return this
    }

    fun setIcon(@DrawableRes resId: Int): YesNoDialog {
        iconId = resId
        return this
    }

    fun setMessage(message: String): YesNoDialog {
        this.message = message
        return this
    }

    fun setMessage(@StringRes resId: Int): YesNoDialog {
        messageId = resId
        return this
    }

    fun setSubMessage(subMessage: String): YesNoDialog {
        this.subMessage = subMessage
        return this
    }

    fun setSubMessage(@StringRes resId: Int): YesNoDialog {
        subMessageId = resId
        return this
    }

    fun setOptionChecked(checked: Boolean): YesNoDialog {
        optionChecked = checked
        return this
    }

    /**
     * Once the view exists, this follows the checkbox, because its change listener writes each
     * toggle back into optionChecked.
     */
    fun isOptionChecked() = optionChecked

    fun setOptionVisible(visible: Boolean): YesNoDialog {
        optionVisible = visible
        return this
    }

    fun setDismissAfterClick(enabled: Boolean): YesNoDialog {
        dismissAfterClick = enabled
        return this
    }

    fun setAutoAdjustTextAlign(enabled: Boolean): YesNoDialog {
        autoAdjustTextAlign = enabled
        return this
    }

    /**
     * Clearing yesTextId is what lets this text show. For example, setYesText("OK") sets yesTextId
     * to 0, so onViewCreated skips getString and the button shows "OK".
     */
    fun setYesText(text: String): YesNoDialog {
        yesText = text
        yesTextId = 0
        return this
    }

    /**
     * Calling this after setYesText(String) makes the id win again, since any non-zero id replaces
     * yesText.
     */
    fun setYesText(@StringRes resId: Int): YesNoDialog {
        yesTextId = resId
        return this
    }

    fun setNoText(text: String): YesNoDialog {
        noText = text
        noTextId = 0
        return this
    }

    fun setNoText(@StringRes resId: Int): YesNoDialog {
        noTextId = resId
        return this
    }

    fun setOptionText(text: String): YesNoDialog {
        optionMessage = text
        return this
    }

    fun setOptionText(@StringRes resId: Int): YesNoDialog {
        optionMessageId = resId
        return this
    }

    fun setOnYesClick(action: ((YesNoDialog) -> Unit)?): YesNoDialog {
        yesClickAction = action
        return this
    }

    fun setOnNoClick(action: ((YesNoDialog) -> Unit)?): YesNoDialog {
        noClickAction = action
        return this
    }

    fun setMessageGravity(gravity: Int): YesNoDialog {
        this.messageGravity = gravity
        return this
    }

    fun setSubMessageGravity(gravity: Int): YesNoDialog {
        this.subMessageGravity = gravity
        return this
    }

    /**
     * The size is set before setContentView. The cancel listener routes a cancel to the no
     * callback, which runs without a dismissAfterClick check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        setContentView(R.layout.base_dialog_yesno)
        dialog?.setOnCancelListener {
            noClickAction?.invoke(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 标题
        if (titleId != 0) {
            // The resolved string replaces the literal, so an id set earlier or later always takes
            // precedence over setTitle(String).
            title = getString(titleId)
        }
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        // 图标
        if (iconId != 0) {
            // A non-zero iconId replaces any Drawable given to setIcon(Drawable). The drawable is
            // loaded with a null theme.
            iconDrawable = ResourcesCompat.getDrawable(view.context.resources, iconId, null)
        }
        if (iconDrawable == null) {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(iconDrawable)
        }
        // 消息
        if (messageId != 0) {
            message = getString(messageId)
        }
        if (message.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).text = message
            requireView().findViewById<TextView>(R.id.tv_message).gravity = messageGravity
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        }
        // 副消息
        if (subMessageId != 0) {
            subMessage = getString(subMessageId)
        }
        if (subMessage.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_sub_message).text = subMessage
            requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = subMessageGravity
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.VISIBLE
        }
        // Runs after both texts and gravities are set, so that a multi-line result can override
        // messageGravity and subMessageGravity.
        adjustTextAlign()
        // 选择项
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).isChecked = optionChecked
        // This visibility is only provisional: the check on optionMessage below sets it again. In
        // the end the checkbox shows exactly when the option text is non-empty.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = if (optionVisible) View.VISIBLE else View.GONE
        // Keeps optionChecked in step with user taps, so isOptionChecked() inside a yes or no
        // callback returns the current state.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).setOnCheckedChangeListener { _, isChecked ->
            optionChecked = isChecked
        }
        if (optionMessageId != 0) {
            optionMessage = getString(optionMessageId)
        }
        if (optionMessage.isEmpty()) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).text = optionMessage
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.VISIBLE
        }
        // 按钮
        if (yesTextId != 0) {
            yesText = getString(yesTextId)
        }
        requireView().findViewById<Button>(R.id.btn_yes).text = yesText
        // The callback runs before dismiss(), so a handler still sees the dialog showing and its
        // checkbox state.
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            yesClickAction?.invoke(this)
            if (dismissAfterClick) {
                dismiss()
            }
        }
        // noTextId also defaults to a resource, so it overrides noText unless setNoText(String)
        // has reset it to 0.
        if (noTextId != 0) {
            noText = getString(noTextId)
        }
        requireView().findViewById<Button>(R.id.btn_no).text = noText
        // Mirrors the yes button. The same dismissAfterClick flag controls dismissal here.
        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
            noClickAction?.invoke(this)
            if (dismissAfterClick) {
                dismiss()
            }
        }
    }

    /**
     * If either the message or the sub-message spans more than one line, both views switch to
     * Gravity.START. For example, a message of 3 lines and a sub-message of 1 line start-align
     * both. Both views are changed even when one of them is hidden. Turning off
     * autoAdjustTextAlign keeps the gravities that were set.
     */
    private fun adjustTextAlign() {
        if (autoAdjustTextAlign) {
            safeUI {
                val messageCount = requireView().findViewById<TextView>(R.id.tv_message).lineCount
                // lineCount is read as the text views report it. With
                // setAutoAdjustTextAlign(false) this check is skipped entirely.
                if (messageCount > 1 || requireView().findViewById<TextView>(R.id.tv_sub_message).lineCount > 1) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.START
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.START
                }
            }
        }
    }
}
