/*
 * Keeps the text and button settings for a non-cancelable loading dialog in fields filled by
 * chained setters, then copies them into the base_dialog_loading layout in onViewCreated. For each
 * text, a nonzero resource id is resolved with getString when the view is bound and overwrites the
 * plain string. An empty result hides its view. Only the message and sub-message setters rebind a
 * dialog that is already added; the other setters take effect only when called before the view is
 * created.
 */
package com.ralranix.agri.base.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.xa.xdk.R
import com.xa.xdk.common.Res

class LoadingDialog : CommonDialog<LoadingDialog>() {

    private var titleId = 0
    private var title = ""
    private var indicatorColor = Color.WHITE
    private var messageId = 0
    private var message = ""
    private var subMessageId = 0
    private var subMessage = ""
    private var cancelVisible = false
    /**
     * Starts as a nonzero resource id, so at bind time its string overwrites any text from
     * setCancelText(String); setCancelText(0) is needed for a plain string to show.
     */
    private var cancelTextId = R.string.base_button_cancel
    private var cancelText = ""
    /**
     * Receives this dialog when the cancel button is pressed, before any dismiss.
     */
    private var cancelClickAction: ((LoadingDialog) -> Unit)? = null
    private var dismissAfterClick = true
    private var autoAdjustTextAlign = true

    fun setTitle(@StringRes resId: Int): LoadingDialog {
        titleId = resId
        return this
    }

    fun setTitle(title: String): LoadingDialog {
        this.title = title
        return this
    }

    fun setIndicatorColor(@ColorInt indicatorColor: Int): LoadingDialog {
        this.indicatorColor = indicatorColor
        return this
    }

    /**
     * Stores the text and, once added, rebinds it; a nonzero messageId from setMessage(resId)
     * still wins, because updateMessage resolves it over this string.
     */
    fun setMessage(message: String): LoadingDialog {
        this.message = message
        if (isAdded) {
            updateMessage()
        }
        return this
    }

    fun setMessage(@StringRes resId: Int): LoadingDialog {
        messageId = resId
        if (isAdded) {
            updateMessage()
        }
        return this
    }

    fun setSubMessage(subMessage: String): LoadingDialog {
        this.subMessage = subMessage
        if (isAdded) {
            updateSubMessage()
        }
        return this
    }

    fun setCancelVisible(visible: Boolean): LoadingDialog {
        cancelVisible = visible
        return this
    }

    fun setDismissAfterClick(enabled: Boolean): LoadingDialog {
        this.dismissAfterClick = enabled
        return this
    }

    fun setAutoAdjustTextAlign(enabled: Boolean): LoadingDialog {
        this.autoAdjustTextAlign = enabled
        return this
    }

    fun setCancelText(text: String): LoadingDialog {
        cancelText = text
        return this
    }

    fun setCancelText(@StringRes resId: Int): LoadingDialog {
        cancelTextId = resId
        return this
    }

    fun setOnCancelClick(action: ((LoadingDialog) -> Unit)?): LoadingDialog {
        cancelClickAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        // Back press and outside touches cannot close it; only the cancel button, when visible, or
        // an explicit dismiss() does.
        setCancelable(false)
        setContentView(R.layout.base_dialog_loading)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolved here rather than in setTitle because getString needs the dialog attached to a
        // context.
        if (titleId != 0) {
            title = getString(titleId)
        }
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        if (indicatorColor <= 0) {
            indicatorColor =
                ResourcesCompat.getColor(resources, R.color.base_color_primary, null)
        }
        // First bind of both texts; later rebinds come from the setters once the dialog is added.
        updateMessage()
        updateSubMessage()
        requireView().findViewById<LinearLayout>(R.id.vg_buttons).visibility =
            if (!cancelVisible) View.GONE else View.VISIBLE
        if (cancelTextId != 0) {
            cancelText = getString(cancelTextId)
        }
        requireView().findViewById<Button>(R.id.btn_cancel).text = cancelText
        // The action runs first so it can still use the dialog; with dismissAfterClick off,
        // closing it is left to the action or the caller.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            cancelClickAction?.invoke(this)
            if (dismissAfterClick) {
                dismiss()
            }
        }
    }

    /**
     * Mirrors updateMessage for tv_sub_message: a nonzero subMessageId overrides subMessage, empty
     * text hides the view, otherwise the text is shown centered.
     */
    private fun updateSubMessage() {
        if (subMessageId != 0) {
            subMessage = getString(subMessageId)
        }
        if (subMessage.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_sub_message).text = subMessage
            requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.CENTER
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.VISIBLE
        }
    }

    /**
     * Centers the text on every rebind, so a START gravity set by adjustTextAlign is reset.
     */
    private fun updateMessage() {
        if (messageId != 0) {
            message = getString(messageId)
        }
        if (message.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).text = message
            requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Centers both texts, then, if autoAdjustTextAlign is on, checks line counts inside safeUI.
     * oneline is true when either view wraps past one line, e.g. a 2-line message with a 1-line
     * sub-message, and then both switch to START gravity.
     */
    private fun adjustTextAlign() {
        requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
        requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.CENTER
        if (autoAdjustTextAlign) {
            safeUI {
                val oneline: Boolean = requireView().findViewById<TextView>(R.id.tv_message).lineCount > 1
                        || requireView().findViewById<TextView>(R.id.tv_sub_message).lineCount > 1
                if (oneline) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity =
                        Gravity.START
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity =
                        Gravity.START
                }
            }
        }
    }
}
