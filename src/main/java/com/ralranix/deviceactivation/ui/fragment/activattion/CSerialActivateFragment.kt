/*
 * Shows the device held in the shared ActivationUtil.mDeviceScanBean and lets the user activate
 * it. initView wires the back arrow and the four buttons, and initData then copies the shared bean
 * into scanBean and fills the views through updateView. updateView chooses between a direct
 * activate button and a no-plan layout with buy, rescan and activate-anyway options. Clicks go
 * through onClick to navigation, a confirmation dialog or activateDevice, which hands the serial
 * number and activate code to the view model and reacts to its callback.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

class CSerialActivateFragment : BaseFragment<ActivateViewModel>(), View.OnClickListener {
    /**
     * Set only in initData after the shared bean is found non-null, so anything that reads it
     * before that throws an uninitialized-property exception.
     */
    private lateinit var scanBean: DeviceScanBean

    override fun getLayoutId(): Int = R.layout.fragment_c_serial_activate

    override fun providerVMClass(): Class<ActivateViewModel>? = ActivateViewModel::class.java

    override fun initView(view: View) {
        requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            .setLeftImageListener { it.findNavController().popBackStack() }
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        requireView().findViewById<TextView>(R.id.no_plan_buy_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.no_plan_scan_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.no_plan_activate_btn).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.plan_activate_btn).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        // Without a scanned device the screen pops itself and returns before scanBean is assigned,
        // so updateView is skipped.
        if (ActivationUtil.mDeviceScanBean == null) {
            requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                .popBackStack()
            return
        }
        // The shared property is read again with a throwing fallback instead of relying on the
        // check above.
        scanBean = ActivationUtil.mDeviceScanBean ?: throw NullPointerException()
        updateView()
    }

    private fun updateView() {
        Glide.with(requireActivity())
            .load(scanBean.pic)
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.device_image))
        requireView().findViewById<TextView>(R.id.device_name).text = scanBean.model_name
        requireView().findViewById<TextView>(R.id.device_serial).text =
            ResUtil.getString(R.string.serial_number_info, scanBean.serial_number)
        // A safe-guard device, or any user whose isChinaUser() is false, gets the single activate
        // button. Only a non-safe-guard device for a China user gets the no-plan layout.
        if (scanBean.isSafeGuard() || !ActivationUtil.mUser.isChinaUser()) {
            requireView().findViewById<Button>(R.id.plan_activate_btn).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.no_plan_activation_layout).visibility =
                View.GONE
        } else {
            requireView().findViewById<Button>(R.id.plan_activate_btn).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.no_plan_activation_layout).visibility =
                View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each branch looks its button up again from the root view and compares ids, and the
            // first matching branch runs.
            requireView().findViewById<TextView>(R.id.no_plan_buy_btn).id -> {
                startNavigateNoOptions(v, R.id.navi_cserial_activate_to_plan, null)
            }
            requireView().findViewById<TextView>(R.id.no_plan_scan_btn).id -> {
                startNavigateNoOptions(v, R.id.navi_cserial_activate_to_scan, null)
            }
            requireView().findViewById<TextView>(R.id.no_plan_activate_btn).id -> {
                showNoPlanActivateDialog()
            }
            requireView().findViewById<Button>(R.id.plan_activate_btn).id -> {
                activateDevice()
            }
        }
    }

    private fun activateDevice() {
        // When mViewModel is null the call is skipped and no toast or navigation follows.
        mViewModel?.deviceActivate(
            scanBean.serial_number,
            scanBean.activate_code,
            object : ResultListener<Any> {
                override fun onResult(data: Any) {
                    ToastUtils.showShort(R.string.activate_success)
                    // The callback has no clicked view, so the top bar serves as the anchor for
                    // finding the navigation controller.
                    startNavigateNoOptions(
                        requireView().findViewById<ActivationTopBar>(R.id.top_bar),
                        R.id.navi_cserial_activate_to_success,
                        null
                    )
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // The failure text is followed by a space and the numeric error code, and the
                    // screen stays where it is.
                    ToastUtils.showShort(ResUtil.getString(R.string.activation_failed) + " " + errorCode)
                }
            })
    }

    private fun showNoPlanActivateDialog() {
        // Tapping outside cannot close the dialog. Both buttons dismiss it before acting: the left
        // one activates without a plan, and the right one opens the plan screen, the same
        // destination as the buy button.
        ActivationDialog.Builder(requireContext())
            .setMessage(
                ResUtil.getString(R.string.worry_free_plan_dialog_message))
            .setCanceledOnTouchOutside(false)
            .setLeftText(ResUtil.getString(R.string.str_sure)).setLeftListener(object :
                DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    di.dismiss()
                    activateDevice()
                }
            })
            .setRightText(ResUtil.getString(R.string.bug_worry_free_plan))
            .setRightListener(object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    di.dismiss()
                    startNavigateNoOptions(
                        requireView().findViewById<ActivationTopBar>(R.id.top_bar),
                        R.id.navi_cserial_activate_to_plan,
                        null
                    )
                }
            })
            .create()
            .show()
    }
}
