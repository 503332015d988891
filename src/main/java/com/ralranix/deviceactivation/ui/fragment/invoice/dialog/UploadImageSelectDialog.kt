/*
 * A bottom sheet that lets the user choose between taking a photo and picking one from the
 * gallery, and reports the choice through UploadImageSelectListener. Each of the two options
 * dismisses the sheet before calling the listener. Cancel only dismisses, so no callback fires.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.bottomdialog.BottomSheetDialog

class UploadImageSelectDialog(context: Context, var listener: UploadImageSelectListener) : BottomSheetDialog.CustomBottomSheetDialogBuilder(context) {


    override fun createView(dialog: BottomSheetDialog): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_upload_image, null)
        view.findViewById<TextView>(R.id.camera_capture).setOnClickListener {
            dialog.dismiss()
            listener.onCameraCapture()
        }
        view.findViewById<TextView>(R.id.gallery_select).setOnClickListener {
            dialog.dismiss()
            listener.onGallerySelect()
        }

        view.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dialog.dismiss()
        }

        return view

    }

    /**
     * Implemented by the caller: one method runs per tapped option, after the sheet has already
     * been dismissed.
     */
    interface UploadImageSelectListener {
        fun onCameraCapture()
        fun onGallerySelect()
    }

}
