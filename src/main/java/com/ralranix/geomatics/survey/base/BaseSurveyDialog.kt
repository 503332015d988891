/*
 * A DialogFragment base with a transparent, title-less window. Its content is either a layout ID
 * or a ready view, wrapped in a new FrameLayout each time the view is created, so one of the two
 * setContentView overloads must be called first. The window is sized from dialogWidth and
 * dialogHeight on every onStart. A first press of back dismisses the dialog. Cancel and dismiss
 * notify the registered listeners, and safeUI posts work to the handler only while the fragment is
 * added.
 */
package com.ralranix.geomatics.survey.base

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

import androidx.annotation.Nullable
import androidx.fragment.app.DialogFragment

import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

open class BaseSurveyDialog : DialogFragment() {
    /**
     * Zero means no layout is set. A non-zero ID takes precedence over contentView.
     */
    private var contentLayoutId = 0
    private var contentView: View? = null

    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null
    /**
     * Called only from onCancel, so a plain dismiss does not reach it.
     */
    var onCancelListener: OnDismissOrCancelListener? = null

    /**
     * The width comes from a dimension resource and the height wraps its content. Subclasses may
     * override both, and setFullScreen switches both to MATCH_PARENT.
     */
    protected open var dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
    protected open var dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (contentLayoutId != 0) {
            val layout = FrameLayout(inflater.context)
            // The layout is inflated against the FrameLayout without attaching, so the root's
            // layout parameters are resolved for a FrameLayout before addView.
            val v = inflater.inflate(contentLayoutId, layout, false)
            layout.addView(v)
            return layout
        } else {
            // Thrown when neither a layout ID nor a view has been set before the view is created.
            if (contentView == null) throw IllegalStateException("Dialog " + this + " did not return a View, please call setContentView()")
            val layout = FrameLayout(inflater.context)
            // The same view object is added each time; it is detached from any previous parent first.
            (contentView!!.parent as? ViewGroup)?.removeView(contentView)
            layout.addView(contentView)
            return layout
        }
    }

    fun setContentView(view: View) {
        contentView = view
    }

    fun setContentView(layoutId: Int) {
        contentLayoutId = layoutId
    }

    fun setFullScreen() {
        dialogWidth = WindowManager.LayoutParams.MATCH_PARENT
        dialogHeight = WindowManager.LayoutParams.MATCH_PARENT
        // When the fragment is not added, only the fields change, and onStart applies them once it
        // is shown.
        if (this.isAdded) {
            if (dialog != null && dialog!!.window != null) {
                dialog!!.window!!.setLayout(dialogWidth, dialogHeight)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must be requested before the dialog's content is set, or the window feature cannot be
        // changed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //不显示标题
        val window = dialog.window
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // This initial full-size layout is replaced by dialogWidth and dialogHeight in
            // onStart.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window.decorView.setPadding(0, 0, 0, 0)
        }
        dialog.setOnKeyListener { v: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && 0 == event.repeatCount) {
                this@BaseSurveyDialog.dismiss()
            }
            // Returning false leaves the event to the dialog's own key handling.
            false
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(dialogWidth, dialogHeight)
        }
    }

    //点击外部触发
    override fun onCancel(dialog: DialogInterface) {
        // A cancel notifies both the combined listener and onCancelListener.
        super.onCancel(dialog)
        if (onDismissOrCancelListener != null) {
            onDismissOrCancelListener!!.onDismissOrCancel()
        }
        if (onCancelListener != null) {
            onCancelListener!!.onDismissOrCancel()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (onDismissOrCancelListener != null) {
            onDismissOrCancelListener!!.onDismissOrCancel()
        }
    }

    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            // isAdded is checked again because the fragment may be detached before the posted
            // block runs. If it is not added at call time, the block is dropped without being
            // posted.
            handler.post { if (isAdded) block() }
        }
    }

}
