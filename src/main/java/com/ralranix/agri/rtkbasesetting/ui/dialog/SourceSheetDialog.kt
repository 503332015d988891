/*
 * A sheet that offers four base-source choices. Tapping any choice dismisses the sheet and passes
 * the tapped row's view id to onSelectedListener, so callers compare it against the btn_high,
 * btn_high_cors, btn_low and btn_low_manual ids.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.rtkbasesetting.R

class SourceSheetDialog : BaseSheetFragment() {

    var onSelectedListener: OnSelectedListener? = null

    interface OnSelectedListener {
        fun onSelected(id: Int)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.btn_high)
            .setOnClickListener { onItemClick(it) }
        requireView().findViewById<LinearLayout>(R.id.btn_high_cors)
            .setOnClickListener { onItemClick(it) }
        requireView().findViewById<LinearLayout>(R.id.btn_low)
            .setOnClickListener { onItemClick(it) }
        requireView().findViewById<LinearLayout>(R.id.btn_low_manual)
            .setOnClickListener { onItemClick(it) }
    }

    /**
     * The sheet is dismissed before the listener is told. If no listener is set, the choice is
     * silently dropped.
     */
    private fun onItemClick(it: View) {
        dismiss()
        onSelectedListener?.onSelected(it.id)
    }

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_sheet_base_source
    }

}
