/*
 * Base bottom sheet dialog that dims the window behind the sheet. Once the activity exists, it
 * sets whether the sheet can be hidden by dragging, based on isCancelOnSwipedDown. Show tags the
 * fragment with the subclass's simple name.
 */
package com.ralranix.geomatics.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Only read in onActivityCreated, so it must be set before that point to have any effect.
     */
    var isCancelOnSwipedDown = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.setDimAmount(0.6f)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            // Looks up the sheet container by the Material library id; if the container is absent,
            // hideability is left as it was.
            val bottomSheet =
                    dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior?.apply {
                    isHideable = isCancelOnSwipedDown
                }
            }
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, javaClass.simpleName)
    }
}
