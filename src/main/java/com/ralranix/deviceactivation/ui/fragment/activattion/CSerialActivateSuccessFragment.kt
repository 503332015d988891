/*
 * Shows the screen that follows activation by serial number, and offers a way to claim insurance.
 * initView picks the starting layout from the user's region and records that choice in foreign. It
 * also fills the model name from ActivationUtil.mDeviceScanBean and routes every button to
 * onClick. For China users, initData asks the view model whether the scanned serial can still
 * receive insurance, then switches between the have-insurance and no-insurance layouts. The finish
 * buttons, the top-bar arrow and the system back key go back to the serial scan screen, while the
 * insurance buttons and dialogs open the web destination.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.CouldReceive
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

class CSerialActivateSuccessFragment : BaseFragment<ActivateSuccessViewModel>(), View.OnClickListener {

    /**
     * True for non-China users. The query's error handler reads it to restore the layout that
     * matches the region.
     */
    private var foreign = false

    override fun getLayoutId() = R.layout.fragment_cserial_activate_success

    override fun providerVMClass() = ActivateSuccessViewModel::class.java

    override fun initView(v: View) {
        super.initView(v)
        // popBackStack with inclusive false removes every destination above the scan screen but
        // keeps the scan screen, so the user lands on scanning rather than one step back.
        view!!.findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            view!!.findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack(R.id.deviceSerialScanFragment, false)
        }
        //系统返回键同样回到扫描页面
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is enabled from the start and registered with this fragment as
            // lifecycle owner. It therefore only intercepts back presses while this fragment is
            // alive, and it does the same pop as the top-bar arrow.
            override fun handleOnBackPressed() {
                LogUtils.i("handleOnBackPressed")
                view!!.findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack(R.id.deviceSerialScanFragment, false)
            }
        })
        // 国内用户先显示无保险布局，查询receive接口后再决定是否展示领取保险的选项
        if (ActivationUtil.mUser.isChinaUser()) {
            foreign = false
            // This is the starting state for China users: the no-insurance layout stays shown
            // until the receive query says otherwise.
            view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.VISIBLE
        } else {
            // Overseas users get only the single finish button, and initData makes no insurance
            // query for them.
            foreign = true
            view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.GONE
        }
        //设置设备名称
        if (ActivationUtil.mDeviceScanBean != null) {
            // The model name is formatted into the success message. If no scan result is stored,
            // the layout's own text stays.
            view!!.findViewById<TextView>(R.id.success_hint_text).text = ResUtil.getString(R.string.start_using_your_uav, ActivationUtil.mDeviceScanBean!!.model_name)
        }
        // All five buttons share onClick, which tells them apart by view id.
        view!!.findViewById<TextView>(R.id.foreign_btn_finish).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_get_safe).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_later_receive).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_finish).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.get_safe_hint_btn).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        if (ActivationUtil.mUser.isChinaUser()) {
            // The serial number comes from the stored scan result, and the answer decides which
            // insurance layout China users end up seeing.
            mViewModel?.queryReceive(ActivationUtil.mDeviceScanBean!!.serial_number, object : ResultListener<CouldReceive> {
                override fun onResult(data: CouldReceive) {
                    //可以领取保险
                    if (data.could_receive) {
                        // Shows the have-insurance layout and the safeguard text, and hides the
                        // no-insurance layout.
                        view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.VISIBLE
                    } else {
                        // Otherwise the layout returns to the no-insurance state that initView
                        // set.
                        view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.GONE
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // The server message is shown as a short toast. The layout is then reset to
                    // the region's default state, so a failed query leaves the same buttons as
                    // before.
                    ToastUtils.showShort(" $errorMsg")
                    if (foreign) {
                        view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.GONE
                    } else {
                        view!!.findViewById<TextView>(R.id.foreign_btn_finish).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.have_insurance_layout).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.no_insurance_layout).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.safe_guard_text).visibility = View.GONE
                    }
                }
            })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both finish buttons return to the scan screen in the same way as the back key.
            view!!.findViewById<TextView>(R.id.foreign_btn_finish).id , view!!.findViewById<TextView>(R.id.btn_finish).id -> {
                v.findNavController().popBackStack(R.id.deviceSerialScanFragment, false)
            }
            view!!.findViewById<TextView>(R.id.btn_get_safe).id -> {
                // Opens the web destination with no arguments, while the dialog paths pass a
                // web_title.
                startNavigateNoOptions(v, R.id.navi_cserial_success_to_web, null)
            }
            view!!.findViewById<TextView>(R.id.btn_later_receive).id -> {
                showLaterReceiveDialog()
            }
            view!!.findViewById<TextView>(R.id.get_safe_hint_btn).id -> {
                showGetSafeHintDialog()
            }
        }
    }

    /**
     * Asks the user whether to postpone the insurance claim, and tapping outside does not close
     * it. The left button dismisses and returns to the scan screen. The right button dismisses and
     * opens the web destination titled with the free-insurance string.
     */
    private fun showLaterReceiveDialog() {
        ActivationDialog.Builder(requireContext())
                .setMessage(ResUtil.getString(R.string.dialog_get_insurance_message))
                .setCanceledOnTouchOutside(false)
                .setLeftText(ResUtil.getString(R.string.dialog_later_receive))
                .setLeftListener(DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    view!!.findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack(R.id.deviceSerialScanFragment, false)
                })
                .setRightText(ResUtil.getString(R.string.dialog_now_get))
                .setRightListener(DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val args = Bundle()
                    args.putString("web_title", ResUtil.getString(R.string.free_get_insurance))
                    // A view from this fragment's layout serves as the navigation anchor, because
                    // the dialog callback only receives the dialog itself.
                    startNavigateNoOptions(view!!.findViewById<ActivationTopBar>(R.id.top_bar), R.id.navi_cserial_success_to_web, args)
                }).create().show()
    }

    /**
     * Shows a notice about buying insurance that has a single right-hand button. That button
     * dismisses the notice and opens the web destination, titled with the same buy-insurance
     * title.
     */
    private fun showGetSafeHintDialog() {
        ActivationDialog.Builder(requireContext())
                .setTitle(ResUtil.getString(R.string.dialog_buy_insurance_title))
                .setMessage(ResUtil.getString(R.string.dialog_bug_insurance_message))
                .setRightTextOnly()
                .setRightText(ResUtil.getString(R.string.dialog_know))
                .setRightListener(DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val args = Bundle()
                    args.putString("web_title", ResUtil.getString(R.string.dialog_buy_insurance_title))
                    startNavigateNoOptions(view!!.findViewById<ActivationTopBar>(R.id.top_bar), R.id.navi_cserial_success_to_web, args)
                }).create().show()
    }
}
