/*
 * Bottom sheet with close and help actions; help dismisses the sheet and then calls
 * map2DMoreListener.onHelp, doing nothing more when no listener is set.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.os.Bundle
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog

class Map2DMoreDialog : BaseSheetDialog() {

    var map2DMoreListener: Map2DMoreListener? = null

    interface Map2DMoreListener {

        fun onHelp()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for the custom
        // bottom-sheet theme to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_map_2d_more
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btn_help).setOnClickListener {
            dismiss()
            map2DMoreListener?.onHelp()
        }
    }
}
