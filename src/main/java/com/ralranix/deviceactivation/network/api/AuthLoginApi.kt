/*
 * Describes a Retrofit form POST that trades a username and password for an OAuth token wrapped in
 * ApiResult. config lives in the companion, so one shared instance holds the client credentials
 * and device header for the whole process.
 */
package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.OAuthTokenBean
import com.ralranix.deviceactivation.network.header.DeviceHeader
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sign-in on the unified auth platform. The client id/secret and device header that each request
 * carries are kept in [config], filled once by ActivationAppInit.
 */
interface AuthLoginApi {

    companion object {
        val config: APIConfig = APIConfig()

        class APIConfig {
            var deviceInfo: DeviceHeader? = null
            var clientId: String = ""
            var clientSecret: String = ""
        }
    }

    /**
     * encoded = true makes Retrofit send the values as given, so callers must URL-encode
     * characters such as & or = themselves.
     */
    @FormUrlEncoded
    @POST("oauth2/token/access_token")
    suspend fun loginByPassword(
        @Field(value = "username", encoded = true) username: String,
        @Field(value = "password", encoded = true) password: String
    ): ApiResult<OAuthTokenBean>
}
