/*
 * Declares the account, contract, device and membership endpoints as a Retrofit interface. Callers
 * obtain an implementation from ServiceBuilder.build and execute the returned Call or Observable.
 * Almost every response is wrapped in ApiResult, with the payload type as its argument. Contract
 * and account calls authenticate with an access_token query parameter, while the membership calls
 * send a token header. Deleting a contract uses the generic HTTP annotation with hasBody, because
 * Retrofit's DELETE annotation cannot carry a body.
 */
package com.ralranix.geomatics.cloud.api

import com.ralranix.geomatics.cloud.model.cloud.Account
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.cloud.ContractSyncResult
import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import com.ralranix.geomatics.cloud.model.cloud.Device
import com.ralranix.geomatics.cloud.model.cloud.TeamBean
import com.ralranix.geomatics.cloud.model.member.DataServiceDiscountCardList
import com.ralranix.geomatics.cloud.model.member.DataServiceGradeList
import com.ralranix.geomatics.cloud.model.member.DataServiceUserGradeInfo
import com.ralranix.geomatics.cloud.model.member.OrderInfo
import com.ralranix.geomatics.cloud.model.member.OrderRecordInfo
import com.ralranix.geomatics.cloud.model.member.PayInfo
import com.ralranix.geomatics.cloud.model.member.TransferInfo

import io.reactivex.Observable

import okhttp3.FormBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface CloudApi {

    /**
     * Older way of appending blocks: the contract id travels as a form field next to the block
     * data, whereas appendLands sends it as a query parameter over PUT.
     */
    @FormUrlEncoded
    @POST("/app/c2000/contract/append_block")
    fun appendLandsOld(@Query("access_token") access_token: String,
                       @Field("block") data: String,
                       @Field("contract_uid") contract_uid: String
    ): Call<ApiResult<Any>>

    /**
     * Retrofit requires at least one Field parameter on a FormUrlEncoded method; here only the
     * block data is form-encoded, while the token and contract id go in the URL.
     */
    @FormUrlEncoded
    @PUT("/app/c2000/v4/block")
    fun appendLands(@Query("access_token") access_token: String,
                    @Query("contract_uid") contract_uid: String,
                    @Field("block") data: String): Call<ApiResult<Any>>

    /**
     * 删除地块
     */
    @HTTP(method = "DELETE", path = "/app/v4/contract", hasBody = true)
    fun deleteContract(@Query("access_token") access_token: String,
                       @Body body: FormBody): Call<ApiResult<Any>>

    /**
     * The whole contract is sent as one serialized string in the data form field.
     */
    @FormUrlEncoded
    @POST("/app/c2000/v4/contract/save")
    fun saveContract(@Query("access_token") access_token: String,
                     @Field("data") data: String): Call<ApiResult<Any>>

    /**
     * Newer block listing; the Old variant below also sends a timestamp query parameter.
     */
    @GET("/app/c2000/v4/block")
    fun getContractLandList(@Query("access_token") access_token: String,
                            @Query("contract_uid") contract_uid: String): Call<ApiResult<List<CsBlock>>>

    @GET("/app/c2000/contract/blocks")
    fun getContractLandListOld(@Query("access_token") access_token: String,
                               @Query("contract_uid") contract_uid: String,
                               @Query("timestamp") timestamp: Long): Call<ApiResult<List<CsBlock>>>

    /**
     * Calls the same endpoint as getDeviceDesc but returns an RxJava Observable, which works
     * because the client is built with RxJava2CallAdapterFactory.
     */
    @POST("/app/ground/v2/dev")
    fun getDeviceDescOb(@Query("key") key: String): Observable<ApiResult<Device>>

    @POST("/app/ground/v2/dev")
    fun getDeviceDesc(@Query("key") key: String): Call<ApiResult<Device>>

    /**
     * Only the access token is sent; the server identifies the account from it.
     */
    @GET("/app/c2000/account/detail")
    fun getAccountDetail(@Query("access_token") access_token: String): Call<ApiResult<Account>>

    /**
     * 获取C2000合约列表
     * @param position 起始位置
     * @param count 查询条数
     * @param timestamp 时间戳 （最后更新时间）
     */
    @GET("/app/c2000/v4/contract")
    fun getContractSync(@Query("access_token") access_token: String,
                        @Query("timestamp") timestamp: Long,
                        @Query("position") position: Long,
                        @Query("count") count: Int): Call<ApiResult<ContractSyncResult>>

    /**
     * The team list is read from an account workspace path rather than the app paths used above.
     */
    @GET("/account/workspace/c2000_team_list")
    fun getTeamList(@Query("access_token") access_token: String): Call<ApiResult<List<TeamBean>>>

    /**
     * A rename is issued as a GET, with the serial number and the new name as query parameters.
     */
    @GET("/app/ground/v1/uav/rename")
    fun renameUav(@Query("access_token") access_token: String, @Query("serial_number") serial_number: String, @Query("name") name: String): Call<ApiResult<Any>>

    /**
     * Like saveContract, the log content travels as one string in the data form field.
     */
    @FormUrlEncoded
    @POST("/app/c2000/log/save")
    fun uploadLog(@Query("access_token") access_token: String,
                  @Field("data") data: String): Call<ApiResult<Any>>

    /**
     * sn may be null, in which case Retrofit leaves the query parameter out.
     */
    @POST("/app/ground/v2/uav/find")
    fun postFindUav(@Query("access_token") access_token: String, @Query("sn") uav_sn: String?): Call<ApiResult<Any>>

    /**
     * A FormBody sets its own form-encoded content type, so no FormUrlEncoded annotation is
     * needed.
     */
    @POST("/app/share/create")
    fun getShareUid(@Query("access_token") access_token: String, @Body body: FormBody): Call<ApiResult<String>>



    ////////////////会员相关////////////////////////////////////////////////////////////
    @POST("/api/xservice/coupon/get_list")
    fun getDiscountCardList(@Header("token") token: String,
                            @Query("page_index") page_index: Int = 1,
                            @Query("page_size") page_size: Int = 20
    ): Call<ApiResult<DataServiceDiscountCardList>>

    /**
     * Membership calls authenticate through the token header. The coupon to act on is named by
     * coupon_guid in the query.
     */
    @POST("/api/xservice/coupon/active")
    fun activateDiscountCard(@Header("token") token: String,
                             @Query("coupon_guid") coupon_guid: String): Call<ApiResult<Any>>

    /**
     * Same arguments as activation, but the result carries a TransferInfo payload instead of an
     * untyped one.
     */
    @POST("/api/xservice/coupon/transfer")
    fun transferDiscountCard(@Header("token") token: String,
                             @Query("coupon_guid") coupon_guid: String): Call<ApiResult<TransferInfo>>

    /**
     * type defaults to null, and a null query value is dropped, so the server sees no type_guid at
     * all.
     */
    @GET("/api/member/getUserGrade")
    fun getUserGrade(@Header("token") token: String, @Query("type_guid") type: String? = null): Call<ApiResult<DataServiceUserGradeInfo>>

    /**
     * Shares the optional type_guid filter with getUserGrade; omitting it sends no filter.
     */
    @GET("/api/member/getGradeLists")
    fun getMemberGradeList(@Header("token") token: String, @Query("type_guid") type: String? = null): Call<ApiResult<DataServiceGradeList>>

    @GET("/api/member/getGrade")
    fun getMemberGradeDetail(@Header("token") token: String, @Query("grade_guid") grade: String): Call<ApiResult<Any>>

    @GET("/api/member/getTypeLists")
    fun getMemberTypeList(@Header("token") token: String): Call<ApiResult<Any>>

    /**
     * Order creation and payment both take a caller-built FormBody rather than typed fields, so
     * the field names live in the calling code.
     */
    @POST("/api/order/create")
    fun createOrder(@Header("token") token: String, @Body body: FormBody): Call<ApiResult<OrderInfo>>

    @POST("/api/order/pay")
    fun pay(@Header("token") token: String, @Body body: FormBody): Call<ApiResult<PayInfo>>

    /**
     * Returns the whole order list at once; no paging parameters are sent.
     */
    @GET("/api/order/getMyLists")
    fun getOrderRecordList(@Header("token") token: String): Call<ApiResult<List<OrderRecordInfo>>>

}
