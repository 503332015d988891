/*
 * Saves an address by posting it as a form to the address service, and reports the outcome both to
 * a caller's ResultListener and through loadState. saveAddress first sets Loading, then builds the
 * form and runs the request on the Default dispatcher. Back in the launch context, status 200
 * leads to onResult and Success, and any other status leads to onError and Fail.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.util.ActivationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class AddAddressViewModel : BaseViewModel() {


    fun saveAddress(bean: AddressBean, listener: ResultListener<Any>) {
        launch({
            loadState.value = LoadState.Loading("")
            val result = withContext(Dispatchers.Default) {
                val body = FormBody.Builder()
                        .add("name", bean.name)
                        .add("phone", bean.phone)
                        .add("postcode", bean.postcode)
                        .add("area_address", bean.area_address)
                        .add("area", Gson().toJson(bean.area_info))
                        .add("default",if (bean.default) "true" else "false")
                        .add("guid",bean.guid)
                        .build()
                ActivationNetService.getAddressService().saveAddress(ActivationUtil.mUser.accessToken,body)

            }
            LogUtils.e("result "+result)
            // Only 200 counts as success. data is forced non-null, so a 200 response with null
            // data throws.
            if (result.status == 200) {
                listener.onResult(result.data!!)
                loadState.value = LoadState.Success()
            } else {
                listener.onError(result.status, result.message)
                loadState.value = LoadState.Fail(result.message)
            }
        }, {
            // Failures raised during the request land here, and the error's code and message are
            // forwarded to the listener.
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "address_save_tag")

    }
}
