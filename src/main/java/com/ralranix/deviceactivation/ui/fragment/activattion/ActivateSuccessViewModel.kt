/*
 * Asks the invoice service whether the device with the given serial number can receive, using the
 * signed-in user's access token, and reports the outcome to a ResultListener. It also sets the
 * shared loadState to loading, then to success or failure, so observers and the listener stay in
 * step.
 */
package com.ralranix.deviceactivation.ui.fragment.activattion

import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.CouldReceive
import com.ralranix.deviceactivation.util.ActivationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivateSuccessViewModel : BaseViewModel() {
    fun queryReceive(
        serialNumber: String,
        listener: ResultListener<CouldReceive>
    ) {
        launch({
            loadState.value = LoadState.Loading("")
            // Only the network call runs on Dispatchers.Default; the loadState updates and
            // listener calls stay in the launch block's own context.
            val result = withContext(Dispatchers.Default) {
                ActivationNetService.getInvoiceService()
                    .queryReceiver(ActivationUtil.mUser.accessToken, serialNumber)
            }
            // A 200 status with null data still takes the failure branch, so onResult only ever
            // gets a non-null CouldReceive.
            if (result.status == 200 && result.data != null) {
                loadState.value = LoadState.Success()
                listener.onResult(result.data!!)
            } else {
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }
        }, {
            // The error object is itself used as the load state, and its code and msg are passed
            // on to the listener.
            loadState.value = it
            listener.onError(it.code, it.msg)
        })
    }
}
