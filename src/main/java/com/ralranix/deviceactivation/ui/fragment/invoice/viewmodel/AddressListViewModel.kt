/*
 * Fetches the user's saved addresses and deletes one by GUID through the address service, using
 * the current user's access token. Both run the request inside the base launch helper, treat
 * status 200 as success and answer through a ResultListener; only deletion updates loadState.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressListViewModel : BaseViewModel() {

    /**
     * 查询客户历史上都填写过哪些地址信息
     */
    fun getAddressList(listener: ResultListener<List<AddressBean>>) {
        launch({
            // The request runs on Dispatchers.Default, and control returns to the launching
            // context before the listener is called.
            val data = withContext(Dispatchers.Default) {
                ActivationNetService.getAddressService().getAddressList(ActivationUtil.mUser.accessToken)
            }
            LogUtils.e("result " + data)
            if (data.status == 200) {
                listener.onResult(data.data!!)
            } else {
                listener.onError(data.status, data.message)
            }
        }, {
            listener.onError(it.code, it.msg)
        })
    }

    /**
     * 删除地址
     */
    fun deleteAddress(addressGuid: String, listener: ResultListener<Any>) {
        launch({
            // Loading is set before the request so the screen shows the delete message while it
            // runs.
            loadState.value = LoadState.Loading(
                ResUtil.getString(R.string.delete_address)
            )
            val result = withContext(Dispatchers.Default) {
                ActivationNetService.getAddressService().deleteAddress(ActivationUtil.mUser.accessToken, addressGuid)
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                loadState.value = LoadState.Success()
                listener.onResult(result)
            } else {
                listener.onError(result.status, result.message)
                loadState.value = LoadState.Fail(result.message)
            }
        }, { loadState.value = it; listener.onError(it.code, it.msg); }, {}, tag = "address_delete_tag")
    }

}
