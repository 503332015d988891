/*
 * Sends a scanned serial number to the bind endpoint with the current user's access token, then
 * reflects progress in loadState and reports the outcome to the caller's ResultListener. The
 * request runs on Dispatchers.Default. The status check and the listener calls run after
 * withContext returns.
 */
package com.ralranix.deviceactivation.ui.fragment.devicebind

import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.util.ActivationUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody

class BindViewModel:BaseViewModel() {

    /**
     * Only status 200 counts as success. For example, status 401 with message m sets loadState to
     * Fail(m) and calls onError(401, m).
     */
    fun bindActivate(serial_number:String,listener:ResultListener<Any>){
        launch(
            {
                loadState.value=LoadState.Loading()
                val response = withContext(Dispatchers.Default){
                    // Form-encoded body with the single field serial_number; the token travels
                    // separately, taken from ActivationUtil.mUser.
                    val body= FormBody.Builder()
                        .add("serial_number",serial_number)
                        .build()
                    //绑定设备
                    ActivationNetService.getDeviceService().bindDevice(ActivationUtil.mUser.accessToken,body)
                }
                if(response.status==200){
                    loadState.value=LoadState.Success()
                    listener.onResult(response)
                }else{
                    loadState.value=LoadState.Fail(response.message)
                    listener.onError(response.status,response.message)
                }
            },
            {fail->
                loadState.value = fail
                // The failure value from launch becomes the load state as is, and its code and msg
                // go to the same onError as a non-200 status, so the caller has one error path.
                listener.onError(fail.code,fail.msg)
            },
            {},
            "device_bind_tag"
        )
    }

}
