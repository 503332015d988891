/*
 * Retrofit service in two styles: the invoice, receiver and resource-url calls are suspend
 * functions that return ApiResult directly, while the Qiniu token and key calls return Call
 * objects that the caller must execute or enqueue. getQiniuKey and queryResourceUrls send no token
 * header.
 */
package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.CouldReceive
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.network.bean.QiniuToken
import com.ralranix.deviceactivation.network.bean.QiniuUrl
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Invoices of the user, the upload token and keys for invoice photos, and the insurance check.
 */
interface InvoiceApi {

    /**
     * data may be null even on success, since ApiResult.data is nullable.
     */
    @GET("api/invoice/list")
    suspend fun getInvoiceList(@Header("token") token: String): ApiResult<List<InvoiceBean>>

    /** Form: the invoice fields; an empty guid creates a new invoice. */
    @POST("api/invoice/save")
    suspend fun saveInvoice(@Header("token") token: String, @Body body: RequestBody): ApiResult<Any>

    /** Form: guid. */
    @POST("api/invoice/delete")
    suspend fun deleteInvoice(@Header("token") token: String, @Body body: RequestBody): ApiResult<Any>

    @GET("api/invoice/receiver")
    suspend fun queryReceiver(
        @Header("token") token: String,
        @Query("serial_number") serialNumber: String
    ): ApiResult<CouldReceive>

    /**
     * Returns an unstarted Call that works from non-coroutine code; a Retrofit Call can run only
     * once, so use clone() to retry.
     */
    @GET("api/qiniu/token")
    fun getQiniuToken(@Header("token") token: String): Call<ApiResult<QiniuToken>>

    /** Form: keys[]; answers the storage key. */
    @POST("api/qiniu/key")
    fun getQiniuKey(@Body body: RequestBody): Call<ApiResult<String>>

    /** Form: res_uids[]. */
    @POST("api/qiniu/resource_urls")
    suspend fun queryResourceUrls(@Body body: RequestBody): ApiResult<List<QiniuUrl>>
}
