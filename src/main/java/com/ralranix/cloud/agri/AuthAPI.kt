/*
 * Declares the Retrofit endpoints for sign-in, registration, SMS codes, password reset, UAV
 * binding, teams and nearby datum marks. The login and registration calls return an
 * OAuthTokenBean. refreshToken trades that bean's refresh token for a new one. The other calls
 * take the access token as a query value. The team methods use absolute URLs, so they reach their
 * fixed host whatever base URL the interface is built with.
 */
package com.ralranix.cloud.agri

import com.ralranix.geomatics.cloud.model.cloud.DatumMarkBean
import com.ralranix.cloud.agri.model.MyTeamBean
import com.ralranix.cloud.agri.model.OAuthTokenBean
import com.ralranix.cloud.agri.model.TeamBean
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.util.header.DeviceHeader

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthAPI {

    /**
     * config is one shared mutable object. deviceInfo starts null and the client values start
     * empty until something assigns them.
     */
    companion object {
        val config: APIConfig = APIConfig()

        class APIConfig {
            var deviceInfo: DeviceHeader? = null
            var clientId: String = ""
            var clientSecret: String = ""
            var baseUrl = "https://login-service.example/"
        }

    }

    /**
     * With encoded = true, Retrofit sends the username and password as given. Callers must
     * percent-encode characters such as '&' or '=' first.
     */
    @FormUrlEncoded
    @POST("oauth2/token/access_token")
    fun loginByPassword(@Field(value = "username", encoded = true) username: String, @Field(value = "password", encoded = true) password: String): Call<XagApiResult<OAuthTokenBean>>

    @GET("oauth2/token/refresh_token")
    fun refreshToken(@Query("grant_type") grantType: String, @Query("refresh_token") refreshToken: String): Call<XagApiResult<OAuthTokenBean>>


    /**
     * Sends the same credentials as loginByPassword, but in the query string instead of a form
     * body.
     */
    @kotlin.Deprecated("弃用")
    @POST("oauth2/token/access_token")
    fun getAccessToken(@Query("grant_type") grantType: String, @Query(value = "username", encoded = true) username: String, @Query(value = "password", encoded = true) password: String): Call<XagApiResult<OAuthTokenBean>>

    /**
     * icc goes out as decimal text. name and password must already be percent-encoded, while
     * Retrofit escapes phone and verify_code itself.
     */
    @FormUrlEncoded
    @POST("app/home/sms_register")
    fun register(@Field("icc") icc: Int, @Field("phone") phone: String, @Field("verify_code") verifyCode: String, @Field(value = "name", encoded = true) name: String, @Field(value = "password", encoded = true) password: String): Call<XagApiResult<OAuthTokenBean>>

    @FormUrlEncoded
    @POST("app/home/sms_code")
    fun getVerifyCode(@Field("icc") icc: Int, @Field("phone") phone: String): Call<XagApiResult<Unit>>

    @FormUrlEncoded
    @POST("app/home/sms_login")
    fun loginBySMS(@Field("icc") icc: Int, @Field("phone") phone: String, @Field("verify_code") verifyCode: String): Call<XagApiResult<OAuthTokenBean>>

    @FormUrlEncoded
    @POST("app/home/reset_password")
    fun resetPassword(@Field("icc") icc: Int, @Field("phone") phone: String, @Field("verify_code") verifyCode: String, @Field(value = "password", encoded = true) password: String): Call<XagApiResult<Unit>>

    /**
     * unbindUav and bindUav are GET requests that differ only in path.
     */
    @GET("app/ground/v1/uav/unbind")
    fun unbindUav(@Query("access_token") token: String, @Query("serial_number") sn: String): Call<XagApiResult<Any>>

    @GET("app/ground/v1/uav/bind")
    fun bindUav(@Query("access_token") token: String, @Query("serial_number") sn: String): Call<XagApiResult<Any>>


    /**
     * The absolute URL overrides the base URL. The Headers line repeats the type FormUrlEncoded
     * already sets. UserAPI declares the same three requests with relative paths.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("https://cloud-service.example/app/v4/team/set_default")
    fun setMyTeam(@Query("access_token") token: String, @Field("guid") teamId: String): Call<XagApiResult<Any>>

    @GET("https://cloud-service.example/app/v4/account/my_team")
    fun getMyTeam(@Query("access_token") token: String): Call<XagApiResult<MyTeamBean>>

    @GET("https://cloud-service.example/app/v4/team")
    fun getTeams(@Query("access_token") token: String, @Query("flag") flag: Int): Call<XagApiResult<List<TeamBean>>>

    @GET("/app/invitation/check")
    fun checkApp(@Query("access_token") accessToken: String, @Query("code") code: String): Call<XagApiResult<String>>

    /**
     * 获取指定区域最近的基站
     */
    @GET("app/ground/v1/datummark/marks_nearly")
    fun getNearlyDatumMark(@Query("access_token") token: String, @Query("lat") lat: Double, @Query("lng") lng: Double): Call<XagApiResult<List<DatumMarkBean>>>

}
