/*
 * Fetches the current user's invoice list and deletes an invoice by guid, each through the invoice
 * network service with the user's access token. Both requests run on Dispatchers.Default inside
 * BaseViewModel's launch, and the outcome then goes to the caller's ResultListener. Only the
 * delete also updates loadState: it goes to Loading, then Success or Fail.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.util.ActivationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class InvoiceListViewModel : BaseViewModel() {

    /**
     * 发票列表
     */
    fun getInvoiceList(listener: ResultListener<List<InvoiceBean>>) {
        // The second block receives launch's failure object and passes its code and msg to the
        // listener; loadState is left untouched here.
        launch({
            val result = withContext(Dispatchers.Default) {
                return@withContext ActivationNetService.getInvoiceService().getInvoiceList(
                    ActivationUtil.mUser.accessToken
                )
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                // A 200 response whose data is null still goes to onError, carrying status 200 and
                // the server message.
                val invoiceList = result.data ?: null
                if (invoiceList != null) {
                    listener.onResult(invoiceList)
                } else {
                    listener.onError(result.status, result.message)
                }
            } else {
                listener.onError(result.status, result.message)
            }
        }, {
            listener.onError(it.code, it.msg)
        })
    }

    /**
     * 删除
     */
    fun deleteInvoice(invoiceGuid: String, listener: ResultListener<Any>) {
        // Besides the two handlers, launch gets an empty third block and the tag
        // "invoice_delete_tag".
        launch({
            // Loading is set before the request starts, and each path below replaces it with a
            // final state.
            loadState.value = LoadState.Loading("")
            val result = withContext(Dispatchers.Default) {
                // The guid is sent as the form field "guid".
                val body = FormBody.Builder()
                    .add("guid", invoiceGuid)
                    .build()
                return@withContext ActivationNetService.getInvoiceService().deleteInvoice(
                    ActivationUtil.mUser.accessToken,
                    body
                )
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                loadState.value = LoadState.Success()
                // The whole response is handed over because the listener is typed Any.
                listener.onResult(result)
            } else {
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }
        }, {
            // The failure object is itself stored as the final loadState.
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "invoice_delete_tag")
    }

}
