/*
 * Shows an introduction screen for a plan. The top bar's left image pops back, one button opens
 * the contract screen, and a go button opens the purchase screen. The go button is unlocked only
 * while the agreement checkbox is checked. Tapping either the checkbox or its caption text flips
 * that state, and both paths end in the checkbox's change listener, which sets the button's
 * enabled flag and its color.
 */
package com.ralranix.deviceactivation.ui.fragment.worryfreeplan

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.navigation.findNavController
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class PlanIntroduceFragment : BaseFragment<BaseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_introduce
    }

    /**
     * Returns null, so this screen supplies no view model class of its own.
     */
    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }

    override fun initView(view: View) {
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            it.findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.contract_btn).setOnClickListener {
            startNavigateNoOptions(it, R.id.navi_introduce_to_contract, null)
        }

        // The go button follows the checkbox: it is enabled with the enable color when checked,
        // and disabled with the disable color when unchecked.
        requireView().findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { _, b ->
            requireView().findViewById<TextView>(R.id.go_btn).isEnabled = b
            requireView().findViewById<TextView>(R.id.go_btn)
                .setTextColor(if (b) ResUtil.getColor(R.color.go_btn_enable) else ResUtil.getColor(R.color.go_btn_disable))
        }

        requireView().findViewById<TextView>(R.id.check_text).setOnClickListener {
            // Setting isChecked fires the change listener above whenever the value actually flips,
            // so the go button's enabled state is updated there. The color is then set again here
            // from the new checked value.
            requireView().findViewById<CheckBox>(R.id.check_box).isChecked =
                !requireView().findViewById<CheckBox>(R.id.check_box).isChecked
            requireView().findViewById<TextView>(R.id.go_btn)
                .setTextColor(if (requireView().findViewById<CheckBox>(R.id.check_box).isChecked) ResUtil.getColor(R.color.go_btn_enable) else ResUtil.getColor(R.color.go_btn_disable))
        }

        requireView().findViewById<TextView>(R.id.go_btn).setOnClickListener {
            startNavigateNoOptions(it, R.id.navi_introduce_to_buy, null)
        }
    }
}
