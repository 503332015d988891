/*
 * Declares the Retrofit endpoints for land records, contracts, land sharing, devices and account
 * data. Retrofit builds each request from the parameter annotations. Nearly every method passes
 * the access token as a query value, so callers must supply a current token. Call results are run
 * once with execute or enqueue. Observable results need an RxJava call adapter on the Retrofit
 * instance.
 */
package com.ralranix.cloud.agri

import com.ralranix.cloud.agri.model.AccountBean
import com.ralranix.cloud.agri.model.BindLandResult
import com.ralranix.cloud.agri.model.CancelShapeLandResult
import com.ralranix.cloud.agri.model.ContractRequestBody
import com.ralranix.cloud.agri.model.ContractsBean
import com.ralranix.cloud.agri.model.Device
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.LandDetailsBean
import com.ralranix.cloud.agri.model.LandJsonBean
import com.ralranix.cloud.agri.model.LandV4DetailBean
import com.ralranix.cloud.agri.model.NewContractBody
import com.ralranix.cloud.agri.model.SaveContractBean
import com.ralranix.cloud.agri.model.SaveLandBean
import com.ralranix.cloud.agri.model.ShareLandBody
import com.ralranix.cloud.agri.model.ShareLandToContractBean
import com.ralranix.cloud.agri.model.ShareLandToPersonalBody
import com.ralranix.cloud.agri.model.ShareToContractBody
import com.ralranix.cloud.agri.model.Statistics
import com.ralranix.cloud.agri.model.SyncLandsBean
import com.ralranix.cloud.agri.model.XagApiResult

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AgriAPI {

    /**
     * config is a single mutable object shared across the process. Readers see whatever was last
     * assigned; the client values start as empty strings.
     */
    companion object {
        val config: APIConfig = APIConfig()

        class APIConfig {
            var clientId: String = ""
            var clientSecret: String = ""
            var baseUrl = "https://cloud-service.example"
        }
    }

    /**
     * A path starting with '/' resolves against the host root of the base URL and drops any path
     * the base URL has. offset and count are written into the query string as decimal text.
     */
    @GET("/app/field/personal/fields")
    fun getMyLands(
        @Query("offset") offset: Long,
        @Query("count") count: Int,
        @Query("access_token") accessToken: String
    ): Call<XagApiResult<SyncLandsBean>>

    /**
     * FormUrlEncoded sends each Field as a form pair, so Retrofit percent-encodes the whole log
     * text as the one content value.
     */
    @FormUrlEncoded
    @POST("/app/ground/v2/log/log")
    fun submitLogs(
        @Field("content") logs: String
    ): Call<XagApiResult<Any>>

    @FormUrlEncoded
    @POST("/app/ground/v2/log/record")
    fun submitRecord(
        @Field("record") record: String
    ): Call<XagApiResult<Any>>

    /**
     * getDeviceSN and getDeviceSN2 send the same request with the same key and differ only in
     * return style, so a change to one must be mirrored in the other.
     */
    @POST("/app/ground/v2/dev")
    fun getDeviceSN(@Query("key")key:String): Observable<XagApiResult<Device>>

    @POST("/app/ground/v2/dev")
    fun getDeviceSN2(@Query("key")key:String): Call<XagApiResult<Device>>

    @POST("/app/ground/v2/dev/get_uav")
    fun getUavSN(@Query("dev_id") dev_id: String): Call<XagApiResult<Device>>

    @POST("/app/ground/v2/uav/find")
    fun postFindUav(
        @Query("access_token") accessToken: String,
        @Query("sn") uavSn: String
    ): Call<XagApiResult<Any>>

    /**
     * Field parameters are rejected unless FormUrlEncoded is present. The star projection leaves
     * the payload type unchecked.
     */
    @FormUrlEncoded
    @POST("/app/ground/v2/uav/profile")
    fun postUavProfile(@Query("access_token") accessToken: String, @Field("sn") sn: String, @Field("content") content: String): Call<XagApiResult<*>>

    /**
     * An absolute URL overrides the base URL, so this request ignores config.baseUrl and uses this
     * scheme, host and port.
     */
    @GET("http://cloud-service.example:93/app/ground/v1/uav/rename")
    fun renameUav(
        @Query("access_token") token: String,
        @Query("serial_number") sn: String,
        @Query("name") name: String
    ): Call<XagApiResult<Any>>


    /*******************************************************************/
    /********************
     *  PERSONAL TIPS  *
     ********************/
    /*******************************************************************/

    @PUT("/app/field/personal/delete")
    fun deleteMyLand(@Query("access_token") accessToken: String, @Body lands: List<String>): Call<XagApiResult<List<String>>>

    @PUT("/app/field")
    fun saveMyLand(@Query("access_token") accessToken: String, @Body landBean: LandBean): Call<XagApiResult<SaveLandBean>>

    @PUT("/app/field/home/share_to_personal")
    fun shareLandToPersonal(@Query("access_token") accessToken: String, @Body shareLandToPersonalBody: ShareLandToPersonalBody): Call<XagApiResult<Any>>

    @PUT("/app/field/home/share_to_contract")
    fun shareLandToContract(@Body shareToContractBody: ShareToContractBody, @Query("access_token") accessToken: String): Call<XagApiResult<List<ShareLandToContractBean>>>

    /**
     * getMyLandDetail and getMyLandJsonDetail send the identical request and differ only in the
     * type the response is parsed into.
     */
    @GET("/app/field/personal/v4")
    fun getMyLandDetail(@Query("access_token") accessToken: String, @Query("container_field_guid") guid: String): Call<XagApiResult<LandDetailsBean>>

    @GET("/app/field/personal/v4")
    fun getMyLandJsonDetail(@Query("access_token") accessToken: String, @Query("container_field_guid") guid: String): Call<XagApiResult<LandJsonBean>>

    /*******************************************************************/
    /********************
     *  CONTRACT TIPS  *
     ********************/
    /*******************************************************************/

    @GET("/app/field/contract/fields")
    fun getContractLands(@Query("access_token") accessToken: String, @Query("contract_uid") contractGuid: String, @Query("offset") offset: Long, @Query("count") count: Int): Call<XagApiResult<SyncLandsBean>>

    @PUT("/app/field/contract/delete")
    fun deleteContractLand(@Query("access_token") accessToken: String, @Body lands: List<String>): Call<XagApiResult<List<String>>>

    @PUT("/app/field/contract/field")
    fun saveContractLand(@Query("access_token") accessToken: String, @Query("contract_uid") contractGuid: String, @Body landBean: LandBean): Call<XagApiResult<SaveLandBean>>

    @Deprecated(message = "不要ob类型的call,要废弃掉")
    @PUT("app/v4/contract")
    @Headers("Content-Type: application/rawData")
    fun saveContract001(@Query("access_token") token: String, @Body body: NewContractBody): Observable<XagApiResult<SaveContractBean>>

    /**
     * This Content-Type header replaces the media type the body converter would set, so the server
     * receives application/rawData. PUT on this path saves a contract, while POST on the same path
     * reads contracts.
     */
    @PUT("app/v4/contract")
    @Headers("Content-Type: application/rawData")
    fun saveContract(@Query("access_token") token: String, @Body body: NewContractBody): Call<XagApiResult<SaveContractBean>>

    @POST("app/v4/contract")
    @Headers("Content-Type: application/rawData")
    fun getContracts(@Query("access_token") token: String, @Body requestBody: ContractRequestBody): Call<XagApiResult<ContractsBean>>

    @POST("app/v4/contract")
    @Headers("Content-Type: application/rawData")
    fun getObservableContracts(@Query("access_token") token: String, @Body requestBody: ContractRequestBody): Observable<XagApiResult<ContractsBean>>

    @GET("/app/field/contract/v4")
    fun getContractLandDetail(@Query("access_token") accessToken: String, @Query("container_field_guid") guid: String): Call<XagApiResult<LandDetailsBean>>

    @GET("app/survey/contract/delete")
    fun deleteContract(@Query("access_token") accessToken: String, @Query("uid") uid: String): Call<XagApiResult<Boolean>>

    /**********
     * Land绑定模块
     */

    @PUT("app/v4/land/share")
    @Headers("Content-Type: application/rawData")
    fun shareLand(@Query("access_token") token: String, @Body body: ShareLandBody): Call<XagApiResult<BindLandResult>>

    @PUT("app/v4/land/share")
    @Headers("Content-Type: application/rawData")
    fun shareLandObservable(@Query("access_token") token: String, @Body body: ShareLandBody): Observable<XagApiResult<BindLandResult>>

    /**
     * Retrofit's DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody = true sends the ShareLandBody. It uses application/json rather than the
     * application/rawData of shareLand on the same path.
     */
    @HTTP(method = "DELETE", path = "app/v4/land/share", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteShareLand(@Query("access_token") token: String, @Body body: ShareLandBody): Observable<XagApiResult<CancelShapeLandResult>>

    @GET("/app/invitation/check")
    fun checkApp(@Query("access_token") accessToken: String, @Query("code") code: String): Call<XagApiResult<String>>

    @FormUrlEncoded
    @POST("/app/share/create")
    fun share(@Query("access_token") accessToken: String, @Field("type") type: String, @Field("keys") keys: String): Call<XagApiResult<String>>


    /**
     * The id travels in the query string, so this POST sends an empty body.
     */
    @POST("/app/field/home/load")
    fun getLandByContainerFieldId(@Query("access_token") token: String, @Query("container_field_id") containerFieldId: Long): Call<XagApiResult<LandBean>>

    @GET("/app/ground/account/statistics")
    fun getStatistics(@Query("access_token") accessToken: String): Call<XagApiResult<Statistics>>

    @POST("/app/v4/land/detail")
    fun queryLand(@Query("access_token") accessToken: String, @Query("id") id: Long): Call<XagApiResult<LandV4DetailBean>>

    /**
     * 获取账户详情
     *
     */
    @GET("/app/ground/account/detail")
    fun getAccountDetail(@Query("access_token") access_token: String): Observable<XagApiResult<AccountBean>>
}
