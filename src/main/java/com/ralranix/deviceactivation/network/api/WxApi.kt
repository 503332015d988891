package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.WxPayInfo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * WeChat payment: the pay parameters for an order.
 */
interface WxApi {

    /** Form: order_no. */
    @POST("api/wxpay/pay_info")
    suspend fun getPayInfo(@Body body: RequestBody): ApiResult<WxPayInfo>
}
