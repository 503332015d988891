/*
 * Shows the scanned device's picture, model name and serial number, and lets the user activate it.
 * initData takes the scan result stored in ActivationUtil.mDeviceScanBean, keeps it in
 * deviceScanBean and fills the view; if none is stored, it pops back. The activate button sends
 * the serial number and activation code through the view model. On success it moves to the success
 * screen; on failure it toasts the failure text with the server message appended.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.findNavController
import com.bumptech.glide.Glide
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class PSerialActivateFragment : BaseFragment<ActivateViewModel>() {

    /**
     * Reference to the shared scan result, set in initData. The activate button does nothing while
     * it is null.
     */
    private var deviceScanBean: DeviceScanBean? = null

    override fun getLayoutId() = R.layout.fragment_p_serial_activate

    override fun providerVMClass() = ActivateViewModel::class.java

    override fun initView(v: View) {
        view!!.findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener{
            it.findNavController().popBackStack()
        }
        view!!.findViewById<TextView>(R.id.btn_activate).setOnClickListener {
            // Taps are ignored until initData has loaded a scan result and the view model exists.
            if (deviceScanBean != null && mViewModel != null) {
                mViewModel!!.deviceActivate(deviceScanBean!!.serial_number, deviceScanBean!!.activate_code, object : ResultListener<Any> {
                    override fun onResult(data: Any) {
                        startNavigateNoOptions(view!!.findViewById<ActivationTopBar>(R.id.top_bar), R.id.navi_pserial_activate_to_success, null)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        // The server message is appended directly after the localized failure
                        // text, with no separator.
                        Toast.makeText(context, "${ResUtil.getString(R.string.activation_failed)}$errorMsg", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        deviceScanBean = ActivationUtil.mDeviceScanBean
        if (deviceScanBean != null) {
            updateView(deviceScanBean!!)
        } else {
            // Without a scan result there is nothing to show or activate, so the screen leaves at
            // once.
            view!!.findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack()
        }
    }

    private fun updateView(deviceScanBean: DeviceScanBean) {
        // Glide loads the picture from the scan result's pic value into the device image.
        Glide.with(requireContext()).load(deviceScanBean.pic).into(view!!.findViewById<ImageView>(R.id.device_image))
        view!!.findViewById<TextView>(R.id.device_name).text = deviceScanBean.model_name
        view!!.findViewById<TextView>(R.id.device_serial).text = ResUtil.getString(R.string.serial_number_info, deviceScanBean.serial_number)
    }
}
