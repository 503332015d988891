/*
 * Shows a bottom sheet with a fixed style, in a transparent, full-size window with a set dim
 * level, and can stop the sheet from being hidden by dragging. The steps follow lifecycle order.
 * onCreate sets the style and builds the kit, onCreateDialog sets up the window from dimAmount,
 * and onActivityCreated applies dragCloseEnable to the sheet's behavior. onViewCreated then runs
 * initView, initListener and initData in turn. A single stored dismiss listener is called after
 * the superclass handles each dismiss.
 */
package com.ralranix.agri.base.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.xa.xdk.R
import com.ralranix.agri.common.impl.FragmentKitImpl
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IFragmentKit
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper

/**
 * Sheet 弹窗，带有通用的函数。
 */
open class BaseSheetFragment : BottomSheetDialogFragment() {
    protected lateinit var kit: IKit
    protected lateinit var fragmentKit: IFragmentKit
    /**
     * Only one listener is kept; setting another replaces the first.
     */
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    protected lateinit var uiHelper: UIHelper

    /**
     * These must be set no later than onCreate, since onCreateDialog reads dimAmount and
     * onActivityCreated reads dragCloseEnable.
     */
    protected var dragCloseEnable = true
    protected var dimAmount = 0.75f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which onCreateDialog does after
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.Base_BottomSheetDialogTheme)
        kit = KitImpl(context!!)
        uiHelper = kit.uiHelper
        fragmentKit = FragmentKitImpl(fragmentManager!!)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The window fills the screen with a transparent background, so what lies behind is
            // darkened only by dimAmount, 0.75 unless a subclass changes it.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setDimAmount(dimAmount)
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Runs only when drag-to-close is off. It finds the Material sheet container in the
            // dialog and makes its behavior non-hideable, so dragging down no longer dismisses the
            // sheet. Any exception, such as the container having no BottomSheetBehavior, is
            // printed and the sheet stays draggable.
            if (dialog != null && !dragCloseEnable) {
                val view = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                view?.let {
                    val behavior = BottomSheetBehavior.from(view)
                    behavior?.isHideable = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var contentView = super.onCreateView(inflater, container, savedInstanceState) ?: View(context)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // A positive layout id is inflated without attaching it to the container. Otherwise the
        // superclass view is returned, or a bare View when that is null.
        if (getLayoutId() > 0)
            return inflater.inflate(getLayoutId(), container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inflater = LayoutInflater.from(view.context)

        initView(inflater, view, savedInstanceState)
        initListener(inflater, view, savedInstanceState)
        initData(inflater, view, savedInstanceState)
    }

    @LayoutRes
    open fun getLayoutId(): Int = -1

    open fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

    }

    open fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

    }

    open fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

    }

    /**
     * Posted to the UI helper's handler and run only if the fragment is still added at both post
     * time and run time.
     */
    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            uiHelper.handler.post {
                if (isAdded) {
                    block.invoke()
                }
            }
        }
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        onDismissListener = listener
    }

    /**
     * The superclass handles the dismiss first, then the stored listener, if any, gets the same
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
