/*
 * Lets the user read an activation code either from the live camera scanner or from a QR image
 * picked in the gallery, and both routes end in handleCode. handleCode asks the view model to
 * check the code against the serial number from the shared ActivationUtil.mDeviceScanBean. If the
 * check passes, startActivateDevice places the activation order and navigates to the success
 * screen. If the check or the order fails, a toast or dialog is shown and scanning is restarted
 * through onError after a short delay. serialNumber is filled in initData and is dereferenced with
 * !! by later steps, so those steps depend on initData having run with a non-null serial number.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.CheckCodeBean
import com.ralranix.deviceactivation.ui.fragment.activationcode.ActivationCodeViewModel
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog
import com.ralranix.deviceactivation.zxing.android.QRCodeParseUtils
import com.ralranix.deviceactivation.zxing.decode.DecodeImgThread
import com.ralranix.deviceactivation.zxing.decode.ImageUtil
import com.ralranix.deviceactivation.zxing.view.QrScanView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 安心码的扫描页面
 */
class ScanSafeCodeFragment : BaseFragment<ActivationCodeViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_scan_safe_code
    }

    override fun providerVMClass(): Class<ActivationCodeViewModel>? {
        return ActivationCodeViewModel::class.java
    }

    override fun isBlackTheme(): Boolean = true

    /**
     * Copied from the shared scan bean in initData; handleCode and startActivateDevice both read
     * it with !!.
     */
    private var serialNumber: String? = null

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ImageView>(R.id.scan_top_back_btn).setOnClickListener {
            it.findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.scan_top_title).text =
            ResUtil.getString(R.string.title_scan_worry_free_code)
        // Opens a gallery picker for any image type; the chosen image comes back in
        // onActivityResult under REQUEST_IMAGE (2000).
        requireView().findViewById<TextView>(R.id.album_btn).setOnClickListener {
            val innerIntent = Intent()
            innerIntent.action = Intent.ACTION_PICK
            innerIntent.type = "image/*"
            this@ScanSafeCodeFragment.startActivityForResult(innerIntent, REQUEST_IMAGE)

        }

        requireView().findViewById<QrScanView>(R.id.qr_scan_view)
            .setHintText(ResUtil.getString(R.string.title_scan_worry_free_code))

        // Camera results go straight to handleCode; the finish and camera-error callbacks are left
        // empty.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view)
            .setActivity(requireActivity(), object : QrScanView.QrScanViewListener {
                override fun onResultSuccess(message: String) {
                    handleCode(message)
                }

                override fun onFinish() {
                }

                override fun onOpenCameraError() {
                }

            })
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        // The bean must have been set before this screen opens; !! throws if it is still null.
        val mDeviceScanBean = ActivationUtil.mDeviceScanBean!!
        serialNumber = mDeviceScanBean.serial_number
        // Without a serial number no code can be checked, so the page pops itself after 800 ms.
        if (serialNumber == null) {
            //没有序列号，延时后退回上一页
            lifecycleScope.launch {
                delay(800)
                requireView().findViewById<ImageView>(R.id.scan_top_back_btn)
                    .findNavController().popBackStack()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onPause()
    }

    /**
     * The scan view's onDestroy runs from onStop, so it is called every time the fragment stops,
     * for example while the gallery picker covers it.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onDestroy()
    }

    private val REQUEST_IMAGE = 2000
    /**
     * Only a successful gallery pick is handled; a cancelled pick or another request code does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picked Uri is converted to a file path, and a null or empty path stops here with
            // a toast instead of an attempt to decode.
            val path = ImageUtil.getImageAbsolutePath(requireContext(), data!!.data)
            if (path.isNullOrEmpty()) {
                ToastUtils.showShort("没有获取到相关图片地址")
            } else {
                parsePhoto(path)
            }
        }
    }

    /**
     * Decoding runs on Dispatchers.Default while a tip dialog is shown. QRCodeParseUtils is tried
     * first, and DecodeImgThread is used only when that returns null. A null result from both
     * reaches handleCode and is reported as an empty code.
     */
    private fun parsePhoto(path: String) {
        lifecycleScope.launch {
            showTipDialog("")
            val code = withContext(Dispatchers.Default) {
                QRCodeParseUtils.syncDecodeQRCode(path) ?: DecodeImgThread(path).run()
            }
            hideTipDialog()
            handleCode(code)
        }
    }

    /**
     * An empty code returns early without restarting the scanner. On a check error, code 400 opens
     * a dialog whose dismissal restarts scanning; any other code shows the server message and
     * restarts scanning directly.
     */
    fun handleCode(code: String?) {
        LogUtils.d("code is $code")
        if (code.isNullOrEmpty()) {
            ToastUtils.showShort("激活码不能为空")
            return
        }

        //调用安心码的接口判断
        mViewModel?.checkActivationCode(
            code,
            serialNumber!!,
            "2",
            object :
                ResultListener<CheckCodeBean> {
                override fun onResult(data: CheckCodeBean) {
                    startActivateDevice(code)

                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    if (errorCode == 400) {
                        showErrorDialog()
                    } else {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        onError("")
                    }
                }
            })

    }

    /**
     * Waits 200 ms, then restarts the scan view's decoding so that another code can be read; each
     * server-side failure in this fragment ends here.
     */
    private fun onError(msg: String) {
        lifecycleScope.launch {
            delay(200)
            requireView().findViewById<QrScanView>(R.id.qr_scan_view)
                .restartDecode()
        }
    }

    /**
     * Places the activation order with the scanned code, the activate_code from the shared bean
     * and the serial number. On success it navigates through the back button's NavController. On
     * failure it shows the server message and resumes scanning.
     */
    private fun startActivateDevice(code: String) {
        mViewModel?.orderByActiveCode(
            code,
            ActivationUtil.mDeviceScanBean!!.activate_code,
            serialNumber!!,
            object :
                ResultListener<Any> {
                override fun onResult(data: Any) {
                    ToastUtils.showShort(ResUtil.getString(R.string.activate_success))
                    startNavigateNoOptions(
                        requireView().findViewById<ImageView>(R.id.scan_top_back_btn),
                        R.id.navi_scansafe_to_success,
                        null
                    )
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    ToastUtils.showShort(
                        ResUtil.getString(R.string.activation_failed) + " " + errorMsg
                    )
                    onError("")
                }
            })
    }

    private fun showErrorDialog() {
        val dialog = ActivationDialog.Builder(requireContext())
            .setTitle(ResUtil.getString(R.string.unrecognized_activation_code))
            .setMessage(ResUtil.getString(R.string.check_activation_code_correct))
            .setRightText(ResUtil.getString(R.string.str_ok))
            .setRightTextOnly()
            .setRightListener { dialog, which -> dialog.dismiss() }
            .create()
        // Because scanning restarts on any dismissal, both the OK button and a back-press resume
        // decoding.
        dialog.setOnDismissListener {
            onError("")
        }
        dialog.show()
    }

}
