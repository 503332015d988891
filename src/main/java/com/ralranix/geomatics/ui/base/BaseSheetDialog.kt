package com.ralranix.geomatics.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet whose body is the subclass's layout; the view is set up through initView,
 * initListener and initData, in that order, once it exists.
 */
abstract class BaseSheetDialog : BottomSheetDialogFragment() {

    var isCancelOnSwipedDown = true

    abstract fun getLayoutId(): Int

    open fun initView(view: View, savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData() {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setDimAmount(0.6f)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initListener()
        initData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bottomSheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // Swiping down hides the sheet only while isCancelOnSwipedDown is set.
            BottomSheetBehavior.from(bottomSheet).isHideable = isCancelOnSwipedDown
        }
    }

    /** Shown under the class's simple name as its tag; nothing happens without a manager. */
    fun show(manager: FragmentManager?) {
        if (manager != null) {
            super.show(manager, javaClass.simpleName)
        }
    }
}
