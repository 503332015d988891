package com.ralranix.guideandhelper.guide.ui.fragment

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

/**
 * Device guide screen built on DeviceFloatingBtn: its floating button opens the step-by-step
 * guide popup.
 */
class DeviceGuideFragment2 : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_guide2
    }
}
