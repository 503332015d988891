/*
 * Bottom sheet offering close, help and refresh. Help and refresh each dismiss the sheet first and
 * then call the matching method on map3DMoreListener, doing nothing more when no listener is set.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.os.Bundle
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog

class Map3DMoreDialog : BaseSheetDialog() {

    var map3DMoreListener: Map3DMoreListener? = null

    interface Map3DMoreListener {

        fun onRefresh()

        fun onHelp()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for the custom
        // bottom-sheet theme to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_map_3d_more
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btn_help).setOnClickListener {
            dismiss()
            map3DMoreListener?.onHelp()
        }
        requireView().findViewById<TextView>(R.id.btn_refresh).setOnClickListener {
            dismiss()
            map3DMoreListener?.onRefresh()
        }
    }
}
