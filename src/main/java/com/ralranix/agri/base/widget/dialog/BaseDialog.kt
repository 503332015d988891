/*
 * An open DialogFragment whose content comes from either a layout id or a View passed to
 * setContentView before the dialog is shown; onCreateView wraps that content in a FrameLayout with
 * the dialog background. onCreateDialog removes the title, makes the window transparent and clears
 * its padding. onStart sizes the window to dialogWidth by dialogHeight, and setFullScreen switches
 * both to MATCH_PARENT, applying them at once if the dialog is already added. A cancel also
 * notifies onCancelListener, and safeUI posts work to this dialog's handler only while the
 * fragment is added.
 */
package com.ralranix.agri.base.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

//对话框的基础类
open class BaseDialog : DialogFragment() {
    //内容视图
    private var contentView: View? = null

    //内容视图的ID
    private var contentLayoutId = 0

    //对话框的宽度
    protected open var dialogWidth = Res.getDimenPixel(R.dimen.base_dialog_width)
    //对话框的高度
    protected open var dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    //对话框取消的响应
    var onCancelListener: OnDismissOrCancelListener? = null
    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A layout id takes precedence: contentView is used only while contentLayoutId is still 0,
        // and if neither has been set this throws.
        if(contentLayoutId == 0) {
            if(this.contentView == null) {
                //使用 setContentView方法设置 contentView
                throw IllegalStateException("Dialog " + "$this" + " did not return a View, please call setContentView()")
            }
            val layout = FrameLayout(inflater.context)
            layout.setBackgroundResource(R.drawable.base_bg_dialog)
            // The same View instance is added on every onCreateView, so it is first taken out of
            // the layout of an earlier showing.
            (this.contentView?.parent as? ViewGroup)?.removeView(this.contentView)
            layout.addView(this.contentView)
            return layout
        }
        else {
            val layout = FrameLayout(inflater.context)
            layout.setBackgroundResource(R.drawable.base_bg_dialog)
            layout.addView(inflater.inflate(this.contentLayoutId, layout, false))
            return layout
        }
    }

    /**
     * 设置对话框的内容视图
     */
    fun setContentView(view : View) {
        this.contentView = view
    }

    /**
     * Once a layout id is set, onCreateView ignores any View given to the other overload.
     */
    fun setContentView(layoutId : Int) {
        this.contentLayoutId = layoutId
    }

    /**
     * 设置为全屏对话框
     */
    fun setFullScreen() {
        // For example, before this call onStart would use base_dialog_width by WRAP_CONTENT;
        // afterwards it uses MATCH_PARENT in both directions.
        this.dialogWidth = MATCH_PARENT
        this.dialogHeight = MATCH_PARENT

        // If the dialog is not added yet, the stored values are applied later by onStart instead.
        if (isAdded) {
            val dialog = dialog
            if (dialog != null) {
                val window = dialog.window
                window?.setLayout(dialogWidth, dialogHeight)
            }

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //去除标题栏和白色边框
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setLayout(MATCH_PARENT, MATCH_PARENT)
            // Clearing the decor view padding lets the content reach the edges of the window.
            it.decorView.setPadding(0,0,0,0)
        }

        //重写后退返回按钮
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                di: DialogInterface?,
                i: Int,
                event: KeyEvent
            ): Boolean {
                // Key repeats from holding back down are ignored, and returning false leaves the
                // event unconsumed.
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                    dismiss()
                }
                return false
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            window?.setLayout(dialogWidth, dialogHeight)
        }
    }

    /**
     * 取消的响应方法
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
        // onCancelListener hears only about cancels, not about plain dismisses.
        onCancelListener?.onDismissOrCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }


    /**
     * Handler() binds to the Looper of the thread that constructs this dialog.
     */
    private val handler = Handler()

    fun safeUI(block: () -> Unit) {
        if(!isAdded) {
            return
        }

        // isAdded is checked again when the runnable runs, because the fragment may be removed
        // after posting.
        handler.post(object : Runnable {
            override fun run() {
                if(isAdded) {
                    block()
                }
            }
        })
    }

}
