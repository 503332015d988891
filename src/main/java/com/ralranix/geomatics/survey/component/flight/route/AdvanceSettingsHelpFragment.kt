/*
 * Help page that shows the minGsd and maxGsd values as decimals and closes itself through the
 * top-bar back image.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class AdvanceSettingsHelpFragment : BaseFragment() {
    /**
     * Both values are in tenths: the default 35 is shown as 3.5.
     */
    var minGsd = 35
    var maxGsd = 35
    override fun getLayoutId(): Int {
        return R.layout.fragment_advance_settings_help
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // These values are read only here, so set them before the view is built.
        requireView().findViewById<TextView>(R.id.min_gsd_value).text =  "${minGsd / 10.0}"
        requireView().findViewById<TextView>(R.id.max_gsd_value).text =  "${maxGsd / 10.0}"
        requireView().findViewById<ImageView>(R.id.iv_topbar_left).setOnClickListener {
            pop()
        }
    }
}
