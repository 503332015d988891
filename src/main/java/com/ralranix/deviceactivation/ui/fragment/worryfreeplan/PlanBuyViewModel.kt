/*
 * Fetches a safeguard price for a serial number, and buys a safeguard together with activation,
 * then turns the returned order number into payment info. Each request runs inside BaseViewModel's
 * launch, with its network calls on Dispatchers.Default. Each one sets loadState to Loading, then
 * to Success or Fail, and reports the outcome to the caller's ResultListener. The second lambda
 * receives a LoadState.Fail from launch. It stores that value and forwards its code and message to
 * onError.
 */
package com.ralranix.deviceactivation.ui.fragment.worryfreeplan

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.SafeActivate
import com.ralranix.deviceactivation.network.bean.SafeGuardPrice
import com.ralranix.deviceactivation.network.bean.WxPayInfo
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class PlanBuyViewModel : BaseViewModel() {
    fun getSafeGuardPrice(serialNum: String, listener: ResultListener<SafeGuardPrice>) {
        launch({
            loadState.value = LoadState.Loading()
            // Only the network work is moved off the caller's context, so loadState and the
            // listener are updated after withContext returns.
            val result = withContext(Dispatchers.Default) {
                val body = FormBody.Builder().add("serial_number", serialNum).build()
                ActivationNetService.getDeviceService()
                    .getSafeguardPrice(ActivationUtil.mUser.accessToken, body)
            }
            // Success needs both status 200 and non-null data, so a 200 with null data is reported
            // through onError with status 200.
            if (result.status == 200 && result.data != null) {
                loadState.value = LoadState.Success()
                listener.onResult(result.data!!)
            } else {
                loadState.value = LoadState.Fail(msg = result.message)
                listener.onError(result.status, result.message)
            }
        }, { t: LoadState.Fail ->
            loadState.value = t
            listener.onError(t.code, t.msg)
        }, finallyBlock = {}, tag = "device_get_safeguard_price_tag")
    }

    /**
     * Chains two requests: the buy-and-activate call comes first, then the payment-info call for
     * the order number it returns. Only the second response reaches the listener.
     */
    fun bugSafeAndActivate(safeActivate: SafeActivate, listener: ResultListener<WxPayInfo>) {
        launch({
            loadState.value = LoadState.Loading()
            val wxPayInfo = withContext(Dispatchers.Default) {
                val formBody = FormBody.Builder()
                    .add("sn", safeActivate.serialNumber)
                    .add("activate_code", safeActivate.activateCode)
                    .add("address_guid", safeActivate.addressGuid)
                    .add("invoice_type", safeActivate.invoiceType)
                // invoice_guid is left out of the form when it is empty, rather than sent blank.
                if (safeActivate.invoiceGuid.isNotEmpty()) {
                    formBody.add("invoice_guid", safeActivate.invoiceGuid)
                }
                val result = ActivationNetService.getDeviceService()
                    .buySafeAndActivate(ActivationUtil.mUser.accessToken, formBody.build())
                if (result.status == 200 && result.data != null) {
                    // The returned order number is used to request the WeChat payment info
                    val body = FormBody.Builder()
                        .add("order_no", result.data!!)
                        .build()
                    ActivationNetService.getWxService().getPayInfo(body)
                } else {
                    // Throwing here leaves the withContext block, so the checks below are skipped
                    // and the error goes to launch's failure lambda.
                    throw RuntimeException(ResUtil.getString(R.string.wechat_pay_error))
                }
            }
            // This checks the payment-info response, not the order response, which was already
            // checked inside the block.
            if (wxPayInfo.status == 200 && wxPayInfo.data != null) {
                loadState.value = LoadState.Success()
                listener.onResult(wxPayInfo.data!!)
            } else {
                loadState.value = LoadState.Fail(msg = wxPayInfo.message)
                listener.onError(wxPayInfo.status, wxPayInfo.message)
            }
        }, { t: LoadState.Fail ->
            loadState.value = t
            listener.onError(t.code, t.msg)
        }, finallyBlock = {}, tag = "device_online_activate_tag")
    }
}
