package com.ralranix.deviceactivation.widget.dialog.bottomdialog

import android.content.Context
import android.view.View

/**
 * A dialog that slides up from the bottom of the screen. Its content comes from a
 * [CustomBottomSheetDialogBuilder], whose createView receives the dialog so buttons can dismiss it.
 */
class BottomSheetDialog @JvmOverloads constructor(context: Context, theme: Int = 0) :
    com.google.android.material.bottomsheet.BottomSheetDialog(context, theme) {

    abstract class CustomBottomSheetDialogBuilder(val context: Context) {

        abstract fun createView(dialog: BottomSheetDialog): View

        /**
         * Builds the dialog with the view from createView; cancelable also decides whether a
         * touch outside closes it.
         */
        @JvmOverloads
        fun create(cancelable: Boolean = true): BottomSheetDialog {
            val dialog = BottomSheetDialog(context)
            dialog.setContentView(createView(dialog))
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            return dialog
        }
    }
}
