/*
 * Retrofit service for the device flow: scanning a code, reading details, binding, checking an
 * activation code, activating and buying the plan. Every call takes the access token as a per-call
 * token header, not from an interceptor, and every reply comes wrapped in ApiResult. POST bodies
 * are built by the caller as RequestBody, so the field names must match those listed above each
 * method. All calls are suspend functions; Retrofit throws on a non-2xx HTTP reply instead of
 * returning an ApiResult.
 */
package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.CheckCodeBean
import com.ralranix.deviceactivation.network.bean.DeviceDetailBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.network.bean.SafeGuardPrice
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Device binding, activation and the worry-free plan. Each call is authorised by the user's access
 * token and sends its fields as a form body.
 */
interface DeviceApi {

    /** What a scanned code names: the device, its serial type and activation state. */
    @GET("api/device/scan")
    suspend fun scanCode(@Header("token") token: String, @Query("code") code: String): ApiResult<DeviceScanBean>

    /**
     * serial_number travels in the query string, where Retrofit URL-encodes it by default.
     */
    @GET("api/device/detail")
    suspend fun deviceDetail(
        @Header("token") token: String,
        @Query("serial_number") serialNumber: String
    ): ApiResult<DeviceDetailBean>

    /** Form: serial_number. */
    @POST("api/device/bind")
    suspend fun bindDevice(@Header("token") token: String, @Body body: RequestBody): ApiResult<Any>

    /** Form: serial_number, activate_code and optionally safeguard_code. */
    @POST("api/device/activate")
    suspend fun deviceActivate(@Header("token") token: String, @Body body: RequestBody): ApiResult<Any>

    /** Form: code, type, serial_number. */
    @POST("api/device/activation_code/check")
    suspend fun checkActivationCode(@Header("token") token: String, @Body body: RequestBody): ApiResult<CheckCodeBean>

    /** Form: serial_number. */
    @POST("api/device/safeguard/price")
    suspend fun getSafeguardPrice(@Header("token") token: String, @Body body: RequestBody): ApiResult<SafeGuardPrice>

    /** Form: sn, activate_code, address_guid, invoice_type, invoice_guid; answers the order number. */
    @POST("api/device/safeguard/buy_activate")
    suspend fun buySafeAndActivate(@Header("token") token: String, @Body body: RequestBody): ApiResult<String>
}
