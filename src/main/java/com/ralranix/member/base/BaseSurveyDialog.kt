/*
 * Base dialog fragment that wraps its content in a FrameLayout and sizes the window. The content
 * is either a layout id or a ready view. onCreateDialog builds an untitled dialog with a
 * transparent, padding-free window, and onStart then applies dialogWidth and dialogHeight. Because
 * of this, setContentView must be called before the view is created, while setFullScreen may be
 * called before or after. Cancelling also notifies onCancelListener, and safeUI posts work that is
 * skipped if the fragment has been detached by the time it runs.
 */
package com.ralranix.member.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

open class BaseSurveyDialog : DialogFragment() {

    private var contentView: View? = null
    private var contentLayoutId: Int = 0
    var onCancelListener: OnDismissOrCancelListener? = null
    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null

    /**
     * Read from the dimension resource when the dialog is constructed; subclasses may override it,
     * and onStart applies it to the window.
     */
    protected open var dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
    protected open var dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If both are set, the layout id wins over a view passed to setContentView.
        if (contentLayoutId != 0) {
            val parent = FrameLayout(inflater.context)
            parent.addView(inflater.inflate(contentLayoutId, parent, false))
            return parent
        } else if (contentView != null) {
            val parent = FrameLayout(inflater.context)
            // The view is added as is, so it must not already have a parent, or addView throws.
            parent.addView(contentView)
            return parent
        } else {
            throw IllegalStateException("Dialog " + this + " did not return a View, please call setContentView()")
        }
    }

    fun setContentView(view: View) {
        contentView = view
    }

    fun setContentView(layoutId: Int) {
        this.contentLayoutId = layoutId
    }

    fun setFullScreen() {
        dialogWidth = WindowManager.LayoutParams.MATCH_PARENT
        dialogHeight = WindowManager.LayoutParams.MATCH_PARENT
        // Before the fragment is added, only the fields change, and onStart applies them when the
        // dialog starts.
        if (isAdded) {
            dialog?.window?.setLayout(dialogWidth, dialogHeight)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // This match-parent size is temporary; onStart replaces it with dialogWidth and
            // dialogHeight.
            setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            decorView.setPadding(0, 0, 0, 0)
        }
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                dialogInterface: DialogInterface, i: Int,
                keyEvent: KeyEvent
            ): Boolean {
                // Only the first back event of a press, with repeatCount 0, dismisses here;
                // returning false leaves the event unconsumed for the dialog's own handling.
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && keyEvent.repeatCount == 0) {
                    dismiss()
                    return false
                }
                return false
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(dialogWidth, dialogHeight)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
        onCancelListener?.onDismissOrCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    // Runs the block on the handler only while the dialog is still attached
    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            handler.post {
                // Checked again because the fragment can be detached between posting and running
                // the block.
                if (isAdded) {
                    block()
                }
            }
        }
    }
}
