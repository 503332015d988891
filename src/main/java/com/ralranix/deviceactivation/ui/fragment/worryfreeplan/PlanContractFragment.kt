/*
 * Shows the safeguard contract in a web view under a titled top bar whose left icon pops the
 * navigation back stack. The page address is fixed.
 */
package com.ralranix.deviceactivation.ui.fragment.worryfreeplan

import android.view.View
import androidx.navigation.findNavController
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseWebViewFragment
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class PlanContractFragment : BaseWebViewFragment() {
    override fun initTopBar(view: View) {
        requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            .setTitle(ResUtil.getString(R.string.title_worry_free_plan_contract))
        // The NavController is looked up from the clicked view, so the back action acts on the
        // graph that hosts this fragment.
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener { it.findNavController().popBackStack() }
    }

    override fun getLoadUrl(): String {
        return "https://protocols.vendor.example/#/zh-cn/Carefree2"
    }
}
