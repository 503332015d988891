/*
 * Shows the guide menu layout and, in initListener, wires two buttons: one starts
 * HomeGuideFragment and the other starts DeviceGuideFragment2. The view!! calls need the fragment
 * view to exist when initListener runs; initData and initView are empty.
 */
package com.ralranix.guideandhelper.guide.ui.fragment

import android.os.Bundle
import android.widget.Button
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class GuideFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.artivity_guide
    }

    override fun initListener() {
        view!!.findViewById<Button>(R.id.btn_home_guide).run {
            setOnClickListener {
                start(HomeGuideFragment())
            }
        }

        view!!.findViewById<Button>(R.id.btn_device_guide).run {
            setOnClickListener {
                start(DeviceGuideFragment2())
            }

        }
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

}
