/*
 * Activates a device by posting its serial number and activation code as a form body with the
 * user's access token. It sets loadState to loading, then to success or failure, and reports to a
 * ResultListener. The request runs on Dispatchers.Default, and launch is also given an empty block
 * and the tag "device_activate_tag".
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.util.ActivationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class ActivateViewModel : BaseViewModel() {

    fun deviceActivate(serial_number: String, activate_code: String, listener: ResultListener<Any>) {
        launch({
            loadState.value = LoadState.Loading()
            val result = withContext(Dispatchers.Default) {
                // The form field names serial_number and activate_code are what the request sends,
                // so renaming the parameters does not change them.
                val body = FormBody.Builder().add("serial_number", serial_number)
                    .add("activate_code", activate_code).build()
                ActivationNetService.getDeviceService()
                    .deviceActivate(ActivationUtil.mUser.accessToken, body)
            }
            // Only the status decides success, and the data is not checked. The listener receives
            // the whole result object, not its data.
            if (result.status == 200) {
                loadState.value = LoadState.Success()
                listener.onResult(result)
            } else {
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }
        }, {
            // Request errors caught by launch end up here: the error becomes the load state, and
            // its code and msg go to onError.
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "device_activate_tag")
    }
}
