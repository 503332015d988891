/*
 * Declares the member, order and coupon endpoints as a Retrofit interface: each method only builds
 * a Call, which does nothing until the caller executes or enqueues it, and the server's JSON comes
 * back wrapped in ApiResult with the payload type named in the signature. Every call sends the
 * caller's token in a "token" header. Order creation yields an OrderInfo, payment yields a PayInfo
 * with jsApi fields, and coupon transfer yields a TransferInfo.
 */
package com.ralranix.member.net.api

import com.ralranix.member.bean.DataServiceDiscountCardList
import com.ralranix.member.bean.DataServiceUserGradeInfo
import com.ralranix.member.net.ApiResult
import com.ralranix.member.net.data.DataServiceGradeList
import com.ralranix.member.net.data.OrderInfo
import com.ralranix.member.net.data.OrderRecordInfo
import com.ralranix.member.net.data.PayInfo
import com.ralranix.member.net.data.TransferInfo
import okhttp3.FormBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * All paths start with a slash, so Retrofit resolves them from the host root and drops any path on
 * the base URL. A null type_guid is left out of the query entirely. The coupon calls are POSTs,
 * yet they send their parameters in the query string with no body; Kotlin callers that omit paging
 * get page_index 1 and page_size 20.
 */
interface CloudApi {

    /**获取会员类型列表*/
    @GET("/api/member/getTypeLists")
    fun getMemberTypeList(@Header("token") token: String): Call<ApiResult<Any>>

    /**获取会员等级列表*/
    @GET("/api/member/getGradeLists")
    fun getMemberGradeList(
        @Header("token") token: String,
        @Query("type_guid") typeGUID: String? = null
    ):
            Call<ApiResult<DataServiceGradeList>>

    /**获取会员等级详情*/
    @GET("/api/member/getGrade")
    fun getMemberGradeDetail(
        @Header("token") token: String,
        @Query("grade_guid") gradeGUID: String
    ): Call<ApiResult<Any>>

    /**用户创建订单*/
    @POST("/api/order/create")
    fun createOrder(@Header("token") token: String, @Body body: FormBody): Call<ApiResult<OrderInfo>>

    /**用户支付订单*/
    @POST("/api/order/pay")
    fun pay(@Header("token") token: String, @Body body: FormBody): Call<ApiResult<PayInfo>>

    /**获取用户正在使用的会员信息*/
    @GET("/api/member/getUserGrade")
    fun getUserGrade(
        @Header("token") token: String,
        @Query("type_guid") type: String? = null
    ): Call<ApiResult<DataServiceUserGradeInfo>>

    /**获取我的订单列表*/
    @GET("/api/order/getMyLists")
    fun getOrderRecordList(@Header("token") token: String): Call<ApiResult<List<OrderRecordInfo>>>

    /**获取用户的会员券列表*/
    @POST("/api/xservice/coupon/get_list")
    fun getDiscountCardList(
        @Header("token") token: String,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): Call<ApiResult<DataServiceDiscountCardList>>


    /**转让会员券*/
    @POST("/api/xservice/coupon/transfer")
    fun transferDiscountCard(
        @Header("token") token: String,
        @Query("coupon_guid") couponGUID: String
    ): Call<ApiResult<TransferInfo>>

    /**激活会员券*/
    @POST("/api/xservice/coupon/active")
    fun activateDiscountCard(
        @Header("token") token: String,
        @Query("coupon_guid") couponGUID: String
    ): Call<ApiResult<Any>>

}
