/*
 * Two device lookups, one by a scanned code and one by a serial number, follow the same pattern.
 * Each launches a coroutine, calls the device service on Dispatchers.Default with the current
 * user's access token, then publishes progress through the shared loadState and hands the outcome
 * to the caller's ResultListener. loadState is set to Loading first, then to Success or Fail, and
 * each state is set before the listener is called.
 */
package com.ralranix.deviceactivation.ui.fragment.serial

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.DeviceDetailBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanViewModel : BaseViewModel() {
    fun scanQrCode(code: String, listener: ResultListener<DeviceScanBean>) {
        launch({
            loadState.value = LoadState.Loading("")
            // The service call runs on Dispatchers.Default, and the coroutine resumes in its
            // launching context before loadState is written.
            val result = withContext(Dispatchers.Default) {
                ActivationNetService.getDeviceService().scanCode(ActivationUtil.mUser.accessToken, code)
            }
            LogUtils.e("result $result")
            // Success needs both status 200 and non-null data, so a 200 with null data goes to the
            // Fail branch with result.message.
            if (result.status == 200 && result.data != null) {
                loadState.value = LoadState.Success()
                listener.onResult(result.data!!)
            } else {
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }

        }, {
            // The failure value is stored directly as the load state, and its code and msg are
            // forwarded to the listener.
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "device_scan_code_tag")
    }

    fun queryDetail(serialNumber: String, listener: ResultListener<DeviceDetailBean>) {
        launch({
            // Unlike scanQrCode, which passes an empty Loading message, this shows a string
            // resource while loading.
            loadState.value =
                LoadState.Loading(ResUtil.getString(R.string.query_device_detail))
            val result = withContext(Dispatchers.Default) {
                ActivationNetService.getDeviceService().deviceDetail(
                    ActivationUtil.mUser.accessToken,
                    serialNumber
                )
            }
            LogUtils.e("result $result")
            if (result.status == 200 && result.data != null) {
                loadState.value = LoadState.Success()
                listener.onResult(result.data!!)
            } else {
                // As in scanQrCode, a non-200 or empty detail response sets the Fail state
                // and calls listener.onError with the response status and message.
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }
        }, {
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "device_detail_tag")
    }
}
