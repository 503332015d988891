/*
 * A DialogFragment base that places a subclass's layout inside a framed background and sets the
 * size of the window. onCreate builds iKit, uiHelper and iFragmentKit from the context and the
 * fragment manager, so any code that uses them must run after onCreate. onCreateView wraps the
 * layout from getLayoutId in a FrameLayout. onCreateDialog removes the title and makes the window
 * transparent. onStart then sizes the window to dialogWidth by dialogHeight, which subclasses can
 * override. show and safeUI skip their work when there is no fragment manager or the fragment is
 * not added.
 */
package com.ralranix.agri.base.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.xa.xdk.R
import com.ralranix.agri.common.impl.FragmentKitImpl
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IFragmentKit
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

/**
 * Dialog基类
 */
abstract class AbstractDialog : DialogFragment() {
    /**
     * This is assigned in onCreate, and because it is lateinit, reading it before then throws.
     */
    lateinit var iKit: IKit
        protected set

    //UI辅助能力类接口
    protected lateinit var uiHelper: UIHelper

    protected lateinit var iFragmentKit: IFragmentKit

    //对话框的宽度
    protected open var dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    //对话框的高度
    protected open var dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 创建对话框
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! and fragmentManager!! throw if the fragment is detached, but onCreate runs
        // after onAttach, so both are set during a normal lifecycle.
        iKit = KitImpl(context!!)
        uiHelper = iKit.uiHelper
        iFragmentKit = FragmentKitImpl(fragmentManager!!)
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = FrameLayout(inflater.context)
        layout.setBackgroundResource(R.drawable.support_dialog_background)
        // Passing the FrameLayout as parent with attachToRoot false gives the inflated view
        // FrameLayout layout params before addView attaches it.
        layout.addView(inflater.inflate(getLayoutId(), layout, false))
        return layout
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //去除标题栏和白色边框
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            // This full-size layout only lasts until onStart, which replaces it with dialogWidth
            // by dialogHeight.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        //重写后退返回按钮
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                di: DialogInterface?,
                i: Int,
                event: KeyEvent
            ): Boolean {
                // Key repeats from holding back down are ignored, and returning false leaves the
                // event unconsumed, so the dialog's own key handling still sees it.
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
            // By onStart the dialog's window exists, so any size a subclass puts in dialogWidth or
            // dialogHeight, such as MATCH_PARENT, takes effect here.
            window?.let { window.setLayout(dialogWidth, dialogHeight) }
        }
    }


    /**
     * 取消或关闭的监听器
     */
    private var onDismissOrCancelListener: OnDismissOrCancelListener? = null

    /**
     * Subclasses return their content layout resource here, and onCreateView inflates whatever
     * this method returns.
     */
    open fun getLayoutId(): Int {
        return -1
    }



    /**
     * Cancel and dismiss both report to the same listener.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissOrCancelListener?.onDismissOrCancel()
    }


    /**
     * 显示对话框
     */
    fun show(fragmentManager: FragmentManager?) {
        if(fragmentManager == null) {
            return
        }

        // show throws IllegalStateException if it is called after the host has saved its state;
        // that exception is swallowed, so the dialog just does not appear. The class's simple name
        // is used as the fragment tag.
        try {
            show(fragmentManager, javaClass.simpleName)
        } catch (e: java.lang.IllegalStateException) {
            // 忽略
        }
    }

    /**
     * 在视图添加到父视图时候响应
     */
    fun safeUI(block: () -> Unit) {
        if(!isAdded) {
            return
        }

        // isAdded is checked again when the runnable runs, because the fragment may be removed
        // between posting and running.
        uiHelper.handler.post(object : Runnable {
            override fun run() {
                if(isAdded) {
                    block()
                }
            }
        })
    }
}
