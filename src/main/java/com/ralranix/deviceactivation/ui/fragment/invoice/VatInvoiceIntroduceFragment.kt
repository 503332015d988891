/*
 * Static screen that shows the VAT invoice introduction layout. Its top bar's back image pops the
 * navigation stack.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice

import android.view.View
import androidx.navigation.findNavController
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.widget.ActivationTopBar

class VatInvoiceIntroduceFragment : BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_vat_invoice_introduce
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener { it.findNavController().popBackStack() }
    }

    /**
     * Returning null means this screen gets no view model of its own.
     */
    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }
}
