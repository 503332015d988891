/*
 * Shows the scanned device's picture, model name and serial number, and lets the user bind that
 * device through BindViewModel. initData copies the shared ActivationUtil record into scanBean, or
 * leaves the screen if there is none. The bind button then sends scanBean's serial number. A
 * result opens the success screen, and an error shows a toast with the message.
 */
package com.ralranix.deviceactivation.ui.fragment.devicebind

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.findNavController

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class DeviceBindFragment: BaseFragment<BindViewModel>() {

    /**
     * Set only in initData; the bind click dereferences it with !!, so it depends on initData
     * having found a record.
     */
    private var scanBean: DeviceScanBean?=null

    override fun getLayoutId()= R.layout.fragment_device_bind

    override fun providerVMClass(): Class<BindViewModel> {
        return BindViewModel::class.java
    }

    override fun initView(view: View) {
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            // Pops only this screen, returning to whichever screen opened it.
            it.findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.btn_bind).setOnClickListener {
            if(mViewModel!=null){
                mViewModel!!.bindActivate(scanBean!!.serial_number,object:ResultListener<Any>{
                    override fun onResult(data: Any) {
                        // No arguments are passed because the success screen reads the same
                        // ActivationUtil record.
                        startNavigateNoOptions(requireView().findViewById<ActivationTopBar>(R.id.top_bar),R.id.navi_bind_to_success,null)

                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        // Shows the bind_failed string, a space, then the error message, for
                        // example "<bind_failed> timeout".
                        ToastUtils.showShort("${ResUtil.getString(R.string.bind_failed)} $errorMsg")
                    }
                })
            }
        }
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        scanBean=ActivationUtil.mDeviceScanBean
        // With no record there is nothing to show or bind, so the screen toasts an error and pops
        // itself.
        if(scanBean!=null){
            updateView(scanBean!!)
        }else{
            ToastUtils.showShort(R.string.activate_data_error)
            requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack()
        }
    }

    private fun updateView(bean:DeviceScanBean){
        // Glide loads bean.pic into the device image asynchronously, using this fragment's
        // context.
        Glide.with(requireContext()).load(bean.pic).into(requireView().findViewById<ImageView>(R.id.device_image))
        requireView().findViewById<TextView>(R.id.device_name).text=bean.model_name
        // Formats the serial number into the serial_number_info string resource.
        requireView().findViewById<TextView>(R.id.device_serial).text = ResUtil.getString(R.string.serial_number_info,bean.serial_number)


    }

}
