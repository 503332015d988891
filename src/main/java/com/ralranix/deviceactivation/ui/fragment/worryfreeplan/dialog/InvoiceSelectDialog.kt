/*
 * Builds a bottom sheet that offers two choices, no invoice or invoice, identified by the indices
 * 0 and 1. createView inflates the layout, wires the cancel button and both rows, and looks up the
 * check icons and labels. It then marks the initial choice from selectIndex. Tapping a row marks
 * it, dismisses the sheet and reports the chosen index to the listener. The view fields are
 * lateinit and are set only inside createView, so selectItem works only after those lookups have
 * run.
 */
package com.ralranix.deviceactivation.ui.fragment.worryfreeplan.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.dialog.bottomdialog.BottomSheetDialog
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class InvoiceSelectDialog(
    context: Context,
    var selectIndex: Int,
    var listener: InvoiceSelectListener
) : BottomSheetDialog.CustomBottomSheetDialogBuilder(context) {

    /**
     * These indices are used both to pick the highlighted row and as the value passed to
     * InvoiceSelectListener.selectInvoice.
     */
    companion object {
        const val NO_VOICE_INDEX = 0
        const val VOICE_INDEX = 1
    }

    private lateinit var noInvoiceLayout: FrameLayout
    private lateinit var invoiceLayout: FrameLayout
    private lateinit var noInvoiceCheck: ImageView
    private lateinit var invoiceCheck: ImageView
    private lateinit var noInvoiceText: TextView
    private lateinit var invoiceText: TextView

    override fun createView(dialog: BottomSheetDialog): View {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_invoice_select, null)
        inflate.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dialog.dismiss()
        }
        noInvoiceLayout = inflate.findViewById<FrameLayout>(R.id.no_invoice_layout)
        noInvoiceLayout.setOnClickListener {
            selectItem(NO_VOICE_INDEX)
            dialog.dismiss()
            // The listener is told after dismissing. The stored selectIndex is not changed here,
            // so the caller learns the choice only through this callback.
            listener.selectInvoice(NO_VOICE_INDEX)
        }
        invoiceLayout = inflate.findViewById<FrameLayout>(R.id.invoice_layout)
        invoiceLayout.setOnClickListener {
            selectItem(VOICE_INDEX)
            dialog.dismiss()
            listener.selectInvoice(VOICE_INDEX)
        }
        noInvoiceCheck = inflate.findViewById<ImageView>(R.id.no_invoice_check)
        invoiceCheck = inflate.findViewById<ImageView>(R.id.invoice_check)
        noInvoiceText = inflate.findViewById<TextView>(R.id.no_invoice_text)
        invoiceText = inflate.findViewById<TextView>(R.id.invoice_text)
        // This must stay after the four findViewById assignments, because selectItem reads those
        // lateinit fields and would throw if they were still unset.
        selectItem(selectIndex)
        return inflate
    }

    private fun selectItem(selectIndex: Int) {
        // For 0 the no-invoice row gets the visible checkmark and the checked text color, and the
        // other row is hidden and greyed; 1 is the mirror image. Any other value matches else,
        // which changes nothing, so the layout's own defaults stay.
        when (selectIndex) {
            NO_VOICE_INDEX -> {
                noInvoiceCheck.visibility = View.VISIBLE
                invoiceCheck.visibility = View.GONE
                noInvoiceCheck.setImageResource(R.mipmap.icon_checkmark)
                noInvoiceText.setTextColor(
                    ResUtil.getColor(R.color.invoice_dialog_check)
                )
                invoiceText.setTextColor(
                    ResUtil.getColor(R.color.invoice_dialog_no_check)
                )
            }
            VOICE_INDEX -> {
                noInvoiceCheck.visibility = View.GONE
                invoiceCheck.visibility = View.VISIBLE
                invoiceCheck.setImageResource(R.mipmap.icon_checkmark)
                noInvoiceText.setTextColor(
                    ResUtil.getColor(R.color.invoice_dialog_no_check)
                )
                invoiceText.setTextColor(
                    ResUtil.getColor(R.color.invoice_dialog_check)
                )
            }
            else -> {}
        }
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time. It only marks the parameter
     * as meant to carry one of the two indices.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class InvoiceMode

    interface InvoiceSelectListener {
        /**
         * Receives NO_VOICE_INDEX or VOICE_INDEX from the row click handlers in createView.
         */
        fun selectInvoice(@InvoiceMode type: Int)
    }
}
