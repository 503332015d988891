/*
 * Shows a static information screen about activation codes and uses no view model. Its only
 * behavior is the top bar's back button, which pops the navigation back stack.
 */
package com.ralranix.deviceactivation.ui.fragment.activationcode

import android.view.View

import androidx.navigation.findNavController

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.widget.ActivationTopBar

class AboutActivationCodeFragment : BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_about_activation_code
    }

    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }

    override fun initView(view: View) {
        super.initView(view)
        // The base initView runs first; after that, the left image returns to the previous screen.
        requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            .setLeftImageListener { it.findNavController().popBackStack() }
    }

}
