/*
 * Shows the result screen after a device is activated by serial number, and chooses which finish
 * or insurance section to display. initData branches on the user's region. For China users it asks
 * the view model for a CouldReceive result for the scanned serial number, then toggles three
 * sections through updateView, or through a fallback on error. Other users get only the foreign
 * finish button. Every exit pops back to deviceSerialScanFragment: the top bar arrow, system back,
 * both finish buttons and the dialog's left choice. The insurance actions instead navigate to a
 * web page whose title is passed in a bundle.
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

class PSerialActivateSuccessFragment : BaseFragment<ActivateSuccessViewModel>(),
    View.OnClickListener {

    /**
     * Holds the last query result. When it is already set, initData reuses it and sends no new
     * query.
     */
    private var couldReceive: CouldReceive? = null
    /**
     * Set by updateView: false for China users, true for all others.
     */
    private var foreign = false
    override fun getLayoutId(): Int = R.layout.fragment_pserial_activate_success

    override fun providerVMClass(): Class<ActivateSuccessViewModel> =
        ActivateSuccessViewModel::class.java


    override fun initView(view: View) {
        super.initView(view)
        // This is null-checked here, but the China branch of initData dereferences it with !!, so
        // it must be set before that branch runs.
        if (ActivationUtil.mDeviceScanBean != null) {
            requireView().findViewById<TextView>(R.id.success_hint_text).text =
                ResUtil.getString(R.string.start_using_your_uav, ActivationUtil.mDeviceScanBean!!.model_name)
        }
        requireView().findViewById<TextView>(R.id.foreign_layout_finish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_finish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_later_receive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_get_safe).setOnClickListener(this)

        requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            .setLeftImageListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                        .popBackStack(R.id.deviceSerialScanFragment, false)
                }
            })

        // Registered with this fragment as lifecycle owner and enabled from the start. While the
        // fragment is active, system back is consumed and does the same pop as the top bar arrow
        // instead of the default back behaviour.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    LogUtils.i("handleOnBackPressed")
                    requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                        .popBackStack(R.id.deviceSerialScanFragment, false)
                }
            })
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        if (ActivationUtil.mUser.isChinaUser()) {
            if (couldReceive == null) {
                // Because of the safe call, a null view model means no query is sent and the
                // sections keep their inflated visibility.
                mViewModel?.queryReceive(
                    ActivationUtil.mDeviceScanBean!!.serial_number,
                    object : ResultListener<CouldReceive> {
                        override fun onResult(data: CouldReceive) {
                            couldReceive = data
                            // The !! cannot fail, because couldReceive was assigned on the line
                            // above.
                            updateView(couldReceive!!)
                        }

                        // On failure the screen falls back to the same layout as a could_receive
                        // value of false, internal_receiver_layout, after showing the error text.
                        override fun onError(errorCode: Int, errorMsg: String) {
                            ToastUtils.showShort(" errorMsg $errorMsg")
                            requireView().findViewById<TextView>(R.id.foreign_layout_finish).visibility =
                                View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.internal_no_receiver_layout).visibility =
                                View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.internal_receiver_layout).visibility =
                                View.VISIBLE
                        }
                    })
            } else {
                updateView(couldReceive!!)
            }
        } else {
            // Non-China users never query; only the foreign finish button is shown.
            requireView().findViewById<TextView>(R.id.foreign_layout_finish).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.internal_no_receiver_layout).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.internal_receiver_layout).visibility =
                View.GONE
        }
    }

    /**
     * Exactly one of the three sections is left visible. For example, a China user with
     * could_receive true sees internal_no_receiver_layout, and with false sees
     * internal_receiver_layout. A non-China user sees foreign_layout_finish.
     */
    private fun updateView(data: CouldReceive) {
        if (ActivationUtil.mUser.isChinaUser()) {
            foreign = false
            if (data.could_receive) {
                requireView().findViewById<TextView>(R.id.foreign_layout_finish).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.internal_no_receiver_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.internal_receiver_layout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.foreign_layout_finish).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.internal_no_receiver_layout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.internal_receiver_layout).visibility =
                    View.VISIBLE
            }
        } else {
            foreign = true
            requireView().findViewById<TextView>(R.id.foreign_layout_finish).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.internal_no_receiver_layout).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.internal_receiver_layout).visibility =
                View.GONE
        }
    }

    override fun onClick(v: View) {
        // Each branch looks up a view by resource id and compares its id with the clicked view's
        // id. The branch that matches the registered button runs.
        when (v.id) {
            requireView().findViewById<TextView>(R.id.foreign_layout_finish).id -> {
                v.findNavController()
                    .popBackStack(R.id.deviceSerialScanFragment, false)
            }
            // Behaves like foreign_layout_finish: returns to the scan fragment and keeps it on the
            // stack.
            requireView().findViewById<TextView>(R.id.btn_finish).id -> {
                v.findNavController()
                    .popBackStack(R.id.deviceSerialScanFragment, false)
            }

            requireView().findViewById<TextView>(R.id.btn_later_receive).id -> {
                showLaterReceiveDialog()
            }
            requireView().findViewById<TextView>(R.id.btn_get_safe).id -> {
                // The web destination receives its title under the key "web_title".
                val bundle = Bundle().apply {
                    putString("web_title", ResUtil.getString(R.string.free_get_insurance))
                }
                // Navigates along navi_pserial_success_to_web, using the clicked button as the
                // view from which navigation starts.
                startNavigateNoOptions(v, R.id.navi_pserial_success_to_web, bundle)
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must pick one of the two
     * buttons. Each listener dismisses the dialog before navigating. The top bar, not the dialog
     * button, is passed as the navigation view because it belongs to this fragment's hierarchy.
     */
    private fun showLaterReceiveDialog() {
        ActivationDialog.Builder(requireContext())
            .setMessage(ResUtil.getString(R.string.dialog_get_insurance_message))
            .setCanceledOnTouchOutside(false)
            .setLeftText(ResUtil.getString(R.string.dialog_later_receive))
            .setLeftListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    // Choosing to receive later exits the same way as the finish buttons.
                    requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                        .popBackStack(R.id.deviceSerialScanFragment, false)
                }
            })
            .setRightText(ResUtil.getString(R.string.dialog_now_get))
            .setRightListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    val bundle = Bundle().apply {
                        putString("web_title", ResUtil.getString(R.string.free_get_insurance))
                    }
                    // Does the same as btn_get_safe: opens the web destination titled
                    // free_get_insurance.
                    startNavigateNoOptions(
                        requireView().findViewById<ActivationTopBar>(R.id.top_bar),
                        R.id.navi_pserial_success_to_web, bundle
                    )
                }
            })
            .create().show()
    }
}
