/*
 * Shows the confirmation screen after a device is bound, naming the device model from the shared
 * ActivationUtil scan record. The top bar arrow, the finish button and the system back key all
 * lead back to the serial scan screen, so the bind screen is never shown again.
 */
package com.ralranix.deviceactivation.ui.fragment.devicebind

import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class BindSuccessFragment :BaseFragment<BaseViewModel>(){
    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_success
    }

    /**
     * Returns null, so this screen gets no view model class; its only data is the shared
     * ActivationUtil scan record.
     */
    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }

    override fun initView(view: View) {
        super.initView(view)

        // Passing false keeps deviceSerialScanFragment and removes every destination above it,
        // including this screen and the bind screen.
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            it.findNavController().popBackStack(R.id.deviceSerialScanFragment,false)
        }

        requireView().findViewById<TextView>(R.id.finish_btn).setOnClickListener {
            it.findNavController().popBackStack(R.id.deviceSerialScanFragment,false)
        }

        // Without a scan record, the hint keeps its layout text instead of the formatted model
        // name.
        if(ActivationUtil.mDeviceScanBean!=null){
            requireView().findViewById<TextView>(R.id.success_hint_text).text = ResUtil.getString(R.string.start_using_your_uav,ActivationUtil.mDeviceScanBean!!.model_name)
        }

        // Enabled from the start and tied to this fragment's lifecycle, the callback makes system
        // back take the same route as the two buttons instead of popping one entry.
        requireActivity().onBackPressedDispatcher.addCallback(this,object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                LogUtils.i("handleOnBackPressed")
                // The callback has no clicked view, so the top bar serves as the view from which
                // the NavController is found.
                requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack(R.id.deviceSerialScanFragment,false)
            }
        })

    }
}
