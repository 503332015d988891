/*
 * Sends two form-encoded device requests, one checking an activation code and one activating with
 * it, each authenticated with the current user's access token. Each call sets loadState to Loading
 * before the request, then to Success or Fail, and passes the outcome to the caller's
 * ResultListener. If launch reports a failure through errBlock, that failure becomes the loadState
 * and its code and message go to onError.
 */
package com.ralranix.deviceactivation.ui.fragment.activationcode

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.CheckCodeBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class ActivationCodeViewModel : BaseViewModel() {
    fun checkActivationCode(
        code: String,
        serialNum: String,
        type: String,
        listener: ResultListener<CheckCodeBean>
    ) {
        launch({
            loadState.value = LoadState.Loading(ResUtil.getString(R.string.check_activation_code))
            // The form body is built and the request made inside withContext on
            // Dispatchers.Default, and the response is returned to the launched block.
            val resultInfo = withContext(Dispatchers.Default) {
                val params = FormBody.Builder()
                    .add("code",code)
                    .add("type",type)
                    .add("serial_number",serialNum)
                    .build()
               ActivationNetService.getDeviceService().checkActivationCode(ActivationUtil.mUser.accessToken,params)
            }
            val data = resultInfo.data
            // Success needs both status 200 and non-null data, so a 200 with no data counts as a
            // failure. On failure only loadState records the message, and the listener's onError
            // is not called here.
            if(resultInfo.status == 200 && data != null){
                listener.onResult(data)
                loadState.value = LoadState.Success()
            }else{
                loadState.value = LoadState.Fail(resultInfo.message)
            }
        }, errBlock = { fail ->
            loadState.value = fail
            listener.onError(fail.code, fail.msg)
        }, {}, tag = "device_check_code_tag")
    }

    fun orderByActiveCode(safeguardCode: String, activateCode: String, serialNum: String, listener: ResultListener<Any>) {
        launch({
            loadState.value = LoadState.Loading(ResUtil.getString(R.string.title_activation))
            val resultInfo = withContext(Dispatchers.Default) {
                val params = FormBody.Builder()
                    .add("serial_number",serialNum)
                    .add("activate_code",activateCode)
                    .add("safeguard_code",safeguardCode)
                    .build()
                ActivationNetService.getDeviceService().deviceActivate(ActivationUtil.mUser.accessToken,params)
            }
            // Success here depends on status alone, and the listener gets the whole response
            // rather than its data.
            if(resultInfo.status == 200){
                loadState.value = LoadState.Success()
                listener.onResult(resultInfo)
            }else{
                loadState.value = LoadState.Fail(resultInfo.message)
                // onError receives the response's own status and message.
                listener.onError(resultInfo.status, resultInfo.message)
            }
        }, errBlock = { fail ->
            loadState.value = fail
            listener.onError(fail.code, fail.msg)
        }, {}, tag = "device_activate_tag")
    }
}
