/*
 * Takes a serial-number string, sends it to the view model's scanQrCode, and routes the result by
 * its flag. A device already owned is looked up with queryDetail and handed to the detail screen,
 * an unassigned one goes to the binding screen, and an activatable one gets a confirm dialog that
 * picks direct activation or the activation-code screen. The navigation targets are abstract, so
 * each subclass supplies its own routes while this class keeps the decision logic. Error paths and
 * the dismissal of either dialog end in onError(""), which does nothing here and is left for
 * subclasses to react to.
 */
package com.ralranix.deviceactivation.ui.fragment.serial

import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.DeviceDetailBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

abstract class DeviceSerialFragment : BaseFragment<ScanViewModel>() {

    override fun providerVMClass(): Class<ScanViewModel>? {
        return ScanViewModel::class.java
    }

    override fun initData() {
        super.initData()

        initLoadingData()
    }

    private fun showErrorDialog(msg: String) {
        ActivationDialog.Builder(requireContext())
            .setTitle(ResUtil.getString(R.string.unable_to_serial_number))
            .setMessage(msg)
            .setCanceledOnTouchOutside(false)
            .setRightTextOnly()
            .setRightText(ResUtil.getString(R.string.str_ok))
            .setRightListener { dialog, view -> dialog.dismiss() }
            .create().apply {
                // Dismissing the dialog, by OK or by the back key, fires onError(""), so the
                // subclass reacts only after the user has seen the message; touches outside cannot
                // close it.
                setOnDismissListener {
                    onError("")
                }
            }
            .show()
    }

    /**
     * 处理扫描出来的包含二维码内容
     */
    fun handleQrCode(code: String?) {
        LogUtils.d("code is $code")
        // Null or empty input only shows a toast: no request is sent and onError is not called.
        if(code.isNullOrEmpty()) {
            Toast.makeText(requireContext(), ResUtil.getString(R.string.unrecognized_serial_number), Toast.LENGTH_SHORT).show()
        } else {
            // 处理条码
            mViewModel?.scanQrCode(code, object : ResultListener<DeviceScanBean> {
                override fun onResult(data: DeviceScanBean) {
                    // Saved before routing, so it is recorded even when the flag matches none of
                    // the cases below.
                    ActivationUtil.setDeviceScanBean(data)
                    handleScanBean(data)
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // A 400 shows a blocking dialog, and onError runs when that dialog closes; any
                    // other code shows a toast and calls onError at once.
                    if(errorCode == 400) {
                        showErrorDialog(errorMsg)
                    } else {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        onError("")
                    }
                }
            })
        }
    }

    /**
     * 处理扫码结果 {@param scanBean}
     *
     * @see DeviceScanBean.flag
     * 1：已经属于自己的设备，跳到设备详情页面
     * 2：没有分配在指定机构的设备，跳到设备位置绑定页面
     * 3：此设备处于未激活，但可以激活的设备，提示用户激活设备
     * @param scanBean
     */
    private fun handleScanBean(scanBean: DeviceScanBean) {
        val flag = scanBean.flag
        // Flags other than 1, 2 or 3 match no branch, so there is no navigation, no dialog and no
        // onError call.
        if(flag == 1) {
            // 已经属于自己的设备，跳到设备详情页面
            queryDeviceDetail(scanBean.serial_number)
        } else if(flag == 2) {
            // 没有分配在指定机构的设备，跳到设备位置绑定页面
            startToDeviceBind(getScanDataBundle(scanBean))
        } else if(flag == 3) {
            // 此设备处于未激活，但可以激活的设备，提示用户激活设备
            showActivationDialog(scanBean)
        }
    }

    /**
     * 针对二维码中表明当前所属设备，查询此设备的详细信息
     */
    private fun queryDeviceDetail(serialNumber: String) {
        // On success the detail is bundled under "device_detail_bean"; on failure a toast is shown
        // and onError is called.
        mViewModel?.queryDetail(serialNumber, object : ResultListener<DeviceDetailBean> {

            override fun onResult(data: DeviceDetailBean) {
                startToDeviceDetail(getDetailDataBundle(data))
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                onError("")
            }
        })
    }

    private fun getScanDataBundle(scanBean: DeviceScanBean) : Bundle{
        val bundle = Bundle()
        // The receiving screen must read the bean under this same key.
        bundle.putParcelable("device_scan_bean", scanBean)
        return bundle
    }

    /**
     * 跳转到设备详情
     */
    abstract fun startToDeviceDetail(bundle: Bundle)

    /**
     * 跳转到设备位置绑定
     */
    abstract fun startToDeviceBind(bundle: Bundle)

    private fun getDetailDataBundle(detailBean: DeviceDetailBean) : Bundle {
        val bundle = Bundle()
        bundle.putParcelable("device_detail_bean", detailBean)
        return bundle
    }

    /**
     * 输入激活码页面
     */
    abstract fun startToActivationCode(bundle : Bundle)

    private fun showActivationDialog(scanDeviceBean: DeviceScanBean) {
        ActivationDialog.Builder(requireContext())
            .setTitle(ResUtil.getString(R.string.dialog_activatable_device))
            .setMessage(ResUtil.getString(R.string.dialog_activatable_device_message))
            .setLeftListener { dialog, view ->
                dialog.dismiss()
            }
            .setRightText(ResUtil.getString(R.string.dialog_to_activate))
            .setRightListener { dialog, view ->
                dialog.dismiss()
                // Direct activation needs key true and both activate_code and serial_number
                // non-empty; for example, key true with an empty activate_code goes to the
                // activation-code screen with the bean bundled. startToActivation gets the bean
                // itself, not a bundle.
                if (scanDeviceBean.key && scanDeviceBean.activate_code.isNotEmpty() && scanDeviceBean.serial_number.isNotEmpty()) {
                    startToActivation(scanDeviceBean)
                } else {
                    startToActivationCode(getScanDataBundle(scanDeviceBean))
                }
            }
            .create().apply {
                // Tapping "to activate" dismisses the dialog first, so onError("") also runs on
                // that path, not just on cancel.
                setOnDismissListener {
                    onError("")
                }
            }
            .show()

    }

    /**
     * P串号、C串号激活
     */
    abstract fun startToActivation(scanBean : DeviceScanBean)

    /**
     * 处理错误
     */
    open fun onError(msg: String) {

    }
}
