/*
 * A bottom sheet offers two actions and forwards each tap to an OnActionListener. initView wires
 * the btn_local view to onLocal and the btn_share view to onShare. The listener is a public field
 * that the caller sets, and taps do nothing while it is null.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog

class RoverStationModeSheetDialog : BaseSheetDialog() {

    var actionListener: OnActionListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_sheet_connect_rover_rtk_station
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        super.initView(rootView, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.btn_local).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                actionListener?.onLocal()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.btn_share).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                actionListener?.onShare()
            }
        })
    }

    /**
     * The host implements these callbacks, and each one runs when its button is clicked.
     */
    interface OnActionListener {
        fun onLocal()

        fun onShare()
    }
}
