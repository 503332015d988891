/*
 * Scans an activation code with the camera, checks it against the device chosen earlier, and moves
 * on to the matching activation screen. initData reads the device from ActivationUtil, and if none
 * is there, the screen pops itself. Each decoded code goes to the view model together with the
 * device serial. On success, the code is stored back into the shared device bean before the
 * fragment navigates by serial type. The scanner follows the fragment's resume, pause and view
 * destruction.
 */
package com.ralranix.deviceactivation.ui.fragment.activationcode

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.CheckCodeBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog
import com.ralranix.deviceactivation.zxing.view.QrScanView

class ActivationCodeFragment : BaseFragment<ActivationCodeViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_activation_code
    }

    override fun providerVMClass(): Class<ActivationCodeViewModel>? {
        return ActivationCodeViewModel::class.java
    }

    /**
     * Holds the device chosen earlier. It stays null only when ActivationUtil had none, and in
     * that case scans are ignored.
     */
    private var deviceScanBean: DeviceScanBean? = null

    override fun initView(view: View) {

        val backImageView = requireView().findViewById<ImageView>(R.id.scan_top_back_btn)
        backImageView.setOnClickListener {
            it.findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.scan_top_title).text =
            ResUtil.getString(R.string.title_activation)
        requireView().findViewById<QrScanView>(R.id.qr_scan_view)
            .setHintText(ResUtil.getString(R.string.scan_activate_code))
        // The listener acts only on successful decodes; the finish and camera-error callbacks are
        // empty.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view)
            .setActivity(requireActivity(), object ://初始化扫描功能
                QrScanView.QrScanViewListener {
                override fun onFinish() {}

                override fun onResultSuccess(message: String) {
                    handleCode(message)
                }

                override fun onOpenCameraError() {

                }
            })

        requireView().findViewById<TextView>(R.id.activation_code_hint_btn)
            .setOnClickListener {
                // Opens the about-activation-code screen with no arguments.
                startNavigateNoOptions(it, R.id.navi_code_to_about, null)
            }
    }

    private fun handleCode(result: String) {
        // Drops empty decodes and any scan made before a device is known, so the !! uses below
        // hold.
        if (result.isEmpty() || deviceScanBean == null)
            return
        // If mViewModel is null, the ?. skips the check and the scan has no effect.
        mViewModel?.checkActivationCode(
            result,
            deviceScanBean!!.serial_number,
            "1",
            object : ResultListener<CheckCodeBean> {
                override fun onResult(data: CheckCodeBean) {
                    // The code is written into the bean before the bean is bundled and stored, so
                    // the next screen sees it both in its arguments and through ActivationUtil.
                    deviceScanBean!!.activate_code = result
                    LogUtils.d("data $data")
                    val bundle = Bundle()
                    bundle.putParcelable("device_scan_bean", deviceScanBean)
                    ActivationUtil.setDeviceScanBean(deviceScanBean!!)
                    // P serials go to one activation screen and C serials to another. A bean that
                    // is neither still has its code stored, but the fragment stays on this screen.
                    if (deviceScanBean!!.isPSerial()) {
                        startNavigateNoOptions(
                            requireView().findViewById<QrScanView>(R.id.qr_scan_view),
                            R.id.navi_code_to_pactivate,
                            bundle
                        )
                    } else
                        if (deviceScanBean!!.isCSerial()) {
                            startNavigateNoOptions(
                            requireView().findViewById<QrScanView>(R.id.qr_scan_view),
                            R.id.navi_code_to_cactivate,
                            bundle
                        )
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // Error 400 shows the unrecognized-code dialog; any other error shows its
                    // message as a toast.
                    if (errorCode == 400)
                        showErrorDialog()
                    else
                        Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        deviceScanBean = ActivationUtil.mDeviceScanBean
        LogUtils.d("deviceScanBean $deviceScanBean")
        // Without a device there is nothing to activate against, so the screen pops back right
        // away.
        if (deviceScanBean == null) {
            val topBar = requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            topBar.findNavController().popBackStack()
        }
    }

    private fun showErrorDialog() {
        val errorDialog: ActivationDialog = ActivationDialog.Builder(requireContext())
            .setTitle(ResUtil.getString(R.string.unrecognized_activation_code))
            .setMessage(ResUtil.getString(R.string.check_activation_code_correct))
            .setRightText(ResUtil.getString(R.string.str_ok))
            .setRightListener { dialog, which -> dialog.dismiss() }
            .setRightTextOnly()
            .create()

        // Dismissing the dialog, by the OK button or any other way, restarts decoding so the user
        // can scan again.
        errorDialog.setOnDismissListener { dialog ->
            requireView().findViewById<QrScanView>(R.id.qr_scan_view).restartDecode()
        }
        errorDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Scanning runs only while the fragment is resumed; onPause below stops it.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onResume() //开启扫描
        LogUtils.d("onResume")
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onPause() //关闭扫描
        LogUtils.d("onPause")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the scanner when the fragment's view goes away.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onDestroy()
    }

    override fun isBlackTheme(): Boolean {
        // Reports true to the base fragment's theme check for this camera screen.
        return true
    }
}
