/*
 * Shows one device's details from a DeviceDetailBean passed in the fragment arguments under
 * "device_detail_bean". initView sets up the top bar's left image and the back text to pop the
 * navigation back stack, and the web button to navigate to the web screen. initData reads the bean
 * and hands it to updateView. updateView switches between two panes: when is_user is true, the
 * detail layout shows the image, model name and serial; otherwise only the no-permission text is
 * visible.
 */
package com.ralranix.deviceactivation.ui.fragment.devicedetail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.network.bean.DeviceDetailBean
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class DeviceDetailFragment : BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_device_detail
    }

    override fun initView(view: View) {
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            it.findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.btn_back).setOnClickListener {
            it.findNavController().popBackStack()
        }
        requireView().findViewById<Button>(R.id.btn_web).setOnClickListener {
            startNavigateNoOptions(it, R.id.navi_detail_to_web, null)
        }
    }

    /**
     * Set only in initData from the arguments, and left uninitialized when the fragment has no
     * arguments bundle.
     */
    private lateinit var deviceDetailBean: DeviceDetailBean

    override fun initData() {
        super.initData()

        val bundle = arguments
        if (bundle != null) {
            // A bundle that has no device_detail_bean entry throws here instead of leaving the
            // field unset.
            deviceDetailBean =
                bundle.getParcelable("device_detail_bean") ?: throw NullPointerException()
        }

        // The field can still be uninitialized here only when arguments was null; the screen then
        // pops itself off the back stack and draws nothing.
        if (!::deviceDetailBean.isInitialized) {
            requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                .popBackStack()
            return
        }

        LogUtils.i("device ${deviceDetailBean}")
        updateView(deviceDetailBean)
    }

    private fun updateView(detailBean: DeviceDetailBean?) {
        detailBean ?: return

        // is_user picks the pane, and each show method sets both visibilities, so the other pane
        // is always hidden.
        if (detailBean.is_user) {
            showDeviceDetailView(detailBean)
        } else {
            showNoPermissionView(detailBean)
        }

    }


    private fun showDeviceDetailView(bean: DeviceDetailBean) {
        requireView().findViewById<ConstraintLayout>(R.id.detail_layout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.no_permission_text).visibility = View.GONE
        // Glide loads bean.pic into the device image view.
        Glide.with(requireContext()).load(bean.pic).into(
            requireView().findViewById<ImageView>(R.id.device_image)
        )
        requireView().findViewById<TextView>(R.id.device_name).let {
            it.text = bean.model_name
        }
        requireView().findViewById<TextView>(R.id.device_serial).let {
            // The serial is formatted into the serial_number_info string resource instead of being
            // shown raw.
            it.text = ResUtil.getString(R.string.serial_number_info, bean.serial_number)
        }

    }

    private fun showNoPermissionView(bean: DeviceDetailBean) {
        requireView().findViewById<ConstraintLayout>(R.id.detail_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.no_permission_text).visibility = View.VISIBLE

    }


    /**
     * No view model class is supplied for this screen.
     */
    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }

    /**
     * This screen observes no LiveData, so there is nothing to clear.
     */
    override fun clearLiveData() {

    }
}
