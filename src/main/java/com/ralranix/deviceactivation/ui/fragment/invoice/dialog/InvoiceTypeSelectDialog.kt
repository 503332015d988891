/*
 * Bottom sheet for choosing the invoice type; each type button dismisses the sheet, then reports
 * its constant through InvoiceTypeListener, and cancel dismisses without reporting.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.IntDef

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.bottomdialog.BottomSheetDialog

/**
 * Describe : 发票类型选择dialog
 */
class InvoiceTypeSelectDialog(context: Context, var listener: InvoiceTypeListener) :
    BottomSheetDialog.CustomBottomSheetDialogBuilder(context) {
    /**
     * The two type codes passed to selectInvoiceType; the InvoiceType annotation limits callers to
     * these values.
     */
    companion object {
        /**
         * 电子普票
         */
        const val ELECTRONIC_GENERAL_INVOICE = 0

        /**
         * 增专发票
         */
        const val VAT_SPECIAL_INVOICE = 1
    }

    /**
     * The inflated layout must contain both type buttons and cancel_btn, since findViewById
     * results are used without null checks.
     */
    override fun createView(dialog: BottomSheetDialog): View {
        val customView =
            LayoutInflater.from(context).inflate(R.layout.dialog_invoice_type, null)
        // 电子普票
        val electronicBtn = customView.findViewById<TextView>(R.id.electronic_general_invoice)
        electronicBtn.setOnClickListener {
            dialog.dismiss()
            // Dismissing first means the listener receives the choice after the sheet has closed.
            listener.selectInvoiceType(ELECTRONIC_GENERAL_INVOICE)
        }

        // 增专发票
        val vatBtn = customView.findViewById<TextView>(R.id.vat_special_invoice)
        vatBtn.setOnClickListener {
            dialog.dismiss()
            listener.selectInvoiceType(VAT_SPECIAL_INVOICE)
        }

        // 取消
        val cancelBtn = customView.findViewById<TextView>(R.id.cancel_btn)
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        return customView
    }

    interface InvoiceTypeListener {
        fun selectInvoiceType(@InvoiceType type: Int)
    }

    /**
     * SOURCE retention makes this a lint-only check on int arguments; nothing remains at runtime.
     */
    @IntDef(ELECTRONIC_GENERAL_INVOICE, VAT_SPECIAL_INVOICE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class InvoiceType
}
