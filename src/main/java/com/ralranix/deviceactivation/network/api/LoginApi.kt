/*
 * Same signature and ApiResult<OAuthTokenBean> reply as AuthLoginApi.loginByPassword, so one can
 * stand in for the other; only the path differs.
 */
package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.OAuthTokenBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Password sign-in on the test platform, used instead of AuthLoginApi in debug builds.
 */
interface LoginApi {

    /**
     * With encoded = true the caller must URL-encode both fields.
     */
    @FormUrlEncoded
    @POST("api/login/password")
    suspend fun loginByPassword(
        @Field(value = "username", encoded = true) username: String,
        @Field(value = "password", encoded = true) password: String
    ): ApiResult<OAuthTokenBean>
}
