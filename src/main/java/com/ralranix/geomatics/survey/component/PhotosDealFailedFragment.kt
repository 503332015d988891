/*
 * Screen shown when photo data processing fails. Its top bar gets a back button that pops this
 * fragment and the abnormal-processing title, and tapping the help number opens
 * HelpNumberSheetDialog.
 */
package com.ralranix.geomatics.survey.component

import android.os.Bundle
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.HelpNumberSheetDialog
import com.ralranix.geomatics.ui.base.BaseFragment

class PhotosDealFailedFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_photos_deal_failed

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { pop() }
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(getString(R.string.surveymain_data_processing_abnormal))
    }

    override fun initListener() {

        requireView().findViewById<TextView>(R.id.tv_help_number).setOnClickListener {
            val dialog = HelpNumberSheetDialog()
            // The sheet is shown through the child fragment manager, so it is tied to this
            // fragment's lifecycle.
            dialog.show(childFragmentManager)
        }
    }
}
