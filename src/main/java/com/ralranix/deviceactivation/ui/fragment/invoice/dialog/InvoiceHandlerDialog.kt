/*
 * Bottom sheet with edit, delete and cancel actions for an invoice; edit and delete dismiss the
 * sheet, then call the matching InvoiceHandlerListener method, and cancel only dismisses.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.bottomdialog.BottomSheetDialog

/**
 * Describe : 发票处理dialog
 */
class InvoiceHandlerDialog(context: Context, var listener: InvoiceHandlerListener) :
    BottomSheetDialog.CustomBottomSheetDialogBuilder(context) {

    /**
     * The builder passes in the dialog that will hold this view, so the buttons can dismiss it.
     */
    override fun createView(dialog: BottomSheetDialog): View {
        val customView =
            LayoutInflater.from(context).inflate(R.layout.dialog_invoice_handler, null)

        // 编辑
        val editBtn = customView.findViewById<TextView>(R.id.invoice_edit)
        // The sheet is dismissed before the listener runs, so any dialog the listener opens
        // appears after it closes.
        editBtn.setOnClickListener {
            dialog.dismiss()
            listener.onEdit()
        }

        // 删除
        val deleteBtn = customView.findViewById<TextView>(R.id.invoice_delete)
        deleteBtn.setOnClickListener {
            dialog.dismiss()
            listener.onDelete()
        }

        // 取消
        val cancelBtn = customView.findViewById<TextView>(R.id.cancel_btn)
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        return customView
    }

    interface InvoiceHandlerListener {
        fun onEdit()
        fun onDelete()
    }
}
