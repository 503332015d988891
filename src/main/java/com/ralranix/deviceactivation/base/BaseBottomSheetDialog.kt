/*
 * Bottom sheet dialog base that dims the background to half opacity and lets a subclass decide
 * whether a downward swipe may hide the sheet.
 */
package com.ralranix.deviceactivation.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {
    var isCancelOnSwipedDown: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window!!.setDimAmount(0.5f)
        }
    }

    /**
     * isCancelOnSwipedDown is read at this stage, so it must be set before this point; if the
     * Material sheet view is not found, the behavior is left unchanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            val bottomSheet = dialog?.findViewById(R.id.design_bottom_sheet) as View?
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isHideable = isCancelOnSwipedDown
            }
        }
    }

    /**
     * The class's simple name serves as the fragment tag.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, javaClass.simpleName)
    }
}
