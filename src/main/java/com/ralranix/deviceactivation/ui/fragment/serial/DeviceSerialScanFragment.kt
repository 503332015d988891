/*
 * Runs the QR scanning screen of the device serial flow, where a code comes either from the camera
 * or from a picked album image. Camera results arrive through the QrScanView listener. Album
 * images are decoded off the main thread. Both paths end in the inherited handleQrCode. The
 * fragment passes its resume, pause and view destruction on to the scan view and restarts decoding
 * after an error. Each inherited navigation hook maps to a navigation action anchored on the scan
 * view.
 */
package com.ralranix.deviceactivation.ui.fragment.serial

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.zxing.android.QRCodeParseUtils
import com.ralranix.deviceactivation.zxing.decode.DecodeImgThread
import com.ralranix.deviceactivation.zxing.decode.ImageUtil
import com.ralranix.deviceactivation.zxing.view.QrScanView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceSerialScanFragment : DeviceSerialFragment(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_device_serial_scan

    override fun initView(view: View) {
        // The back button finishes the whole host activity rather than popping this fragment.
        requireView().findViewById<ImageView>(R.id.scan_top_back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
            }
        })
        requireView().findViewById<TextView>(R.id.scan_top_title).text = ResUtil.getString(R.string.title_add_device)
        requireView().findViewById<TextView>(R.id.album_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.input_number_btn).setOnClickListener(this)
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).setHintText(ResUtil.getString(R.string.scan_code_view_hint))
        // A successful camera decode goes straight to handleQrCode, while a camera open failure
        // only shows a toast and leaves the scan view on screen.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).setActivity(requireActivity(), object : QrScanView.QrScanViewListener {
            override fun onResultSuccess(message: String) {
                handleQrCode(message)
            }

            override fun onOpenCameraError() {
                ToastUtils.showShort(R.string.open_camera_error)
            }

            override fun onFinish() {

            }
        })
    }

    override fun isBlackTheme() = true

    override fun onClick(v: View) {
        val id = v.id
        // Clicks are told apart by comparing the clicked view's id with the ids of the two
        // buttons, which are looked up again from the fragment view.
        if (id == requireView().findViewById<TextView>(R.id.album_btn).id) {
            val intent = Intent()
            intent.action = Intent.ACTION_PICK
            intent.type = "image/*"
            // The picked image comes back through onActivityResult with this request code.
            startActivityForResult(intent, REQUEST_IMAGE)
        } else if (id == requireView().findViewById<TextView>(R.id.input_number_btn).id) {
            startNavigateNoOptions(v, R.id.navi_to_serial_input, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, and a cancelled pick, are ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            val path = ImageUtil.getImageAbsolutePath(requireContext(), data!!.data)
            // When the returned content cannot be resolved to a file path, a short toast is shown
            // and nothing is decoded.
            if (path.isNullOrEmpty()) {
                ToastUtils.showShort("没有获取到相关图片地址")
            } else {
                parsePhoto(path)
            }
        }
    }

    /**
     * The job runs in the fragment's lifecycleScope, so it is cancelled with the fragment. The tip
     * dialog stays up only while the decode runs on Dispatchers.Default, and the result is then
     * handled back on the main thread.
     */
    private fun parsePhoto(path: String?) = lifecycleScope.launch {
        showTipDialog("")
        // Fall back to the thread-based decoder when the quick decode finds nothing
        val result = withContext(Dispatchers.Default) {
            QRCodeParseUtils.syncDecodeQRCode(path) ?: DecodeImgThread(path).run()
        }
        hideTipDialog()
        handleQrCode(result)
    }

    override fun onError(msg: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Decoding resumes 200 ms after an error. The coroutine runs on the view lifecycle
            // scope, so the restart is dropped if the view is destroyed during the wait.
            delay(200)
            requireView().findViewById<QrScanView>(R.id.qr_scan_view).restartDecode()
        }
    }

    override fun onResume() {
        super.onResume()
        // The scan view gets its resume, pause and destroy calls from the matching fragment
        // callbacks.
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<QrScanView>(R.id.qr_scan_view).onDestroy()
    }

    override fun startToActivationCode(bundle: Bundle) {
        startNavigateNoOptions(requireView().findViewById<QrScanView>(R.id.qr_scan_view), R.id.navi_scan_to_activation_code, bundle)
    }

    override fun startToDeviceBind(bundle: Bundle) {
        startNavigateNoOptions(requireView().findViewById<QrScanView>(R.id.qr_scan_view), R.id.navi_scan_to_device_bind, bundle)
    }

    override fun startToDeviceDetail(bundle: Bundle) {
        startNavigateNoOptions(requireView().findViewById<QrScanView>(R.id.qr_scan_view), R.id.navi_scan_to_device_detail, bundle)
    }

    override fun startToActivation(bean: DeviceScanBean) {
        // A bean that is neither a P serial nor a C serial leads to no navigation at all. Both
        // branches navigate without arguments.
        if (bean.isPSerial()) {
            startNavigateNoOptions(requireView().findViewById<QrScanView>(R.id.qr_scan_view), R.id.navi_scan_to_pserial_activate, null)
        } else if (bean.isCSerial()) {
            startNavigateNoOptions(requireView().findViewById<QrScanView>(R.id.qr_scan_view), R.id.navi_scan_to_cserial_activate, null)
        }
    }
    /**
     * Request code for the album pick, matched again in onActivityResult.
     */
    private val REQUEST_IMAGE = 1000
}
