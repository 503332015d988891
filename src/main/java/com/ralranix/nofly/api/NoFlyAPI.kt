package com.ralranix.nofly.api

import com.ralranix.nofly.model.NoFlyPagingResult
import com.ralranix.nofly.model.NoFlyResult
import com.ralranix.nofly.model.NoFlyWhite
import com.ralranix.nofly.util.Mi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service of the no-fly server: the area list by pages and a user's whitelist.
 */
interface NoFlyAPI {

    companion object {
        /** 正式环境 */
        var BASE_URL = "https://nofly-service.example/"

        /** 测试环境 */
        var TEST_URL = "https://nofly-service-test.example/"

        /** The access secret in the form [Mi.from] reads; set by the app before downloading. */
        var SECRET = ""

        fun getSecret(): String = Mi.from(SECRET)
    }

    /**
     * 分页获取禁飞区
     * @param version the local data version; the server answers with its own version
     */
    @GET("api/nofly/areas")
    fun getNoFlyAreasByPaging(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("secret") secret: String,
        @Query("version") version: String
    ): Call<NoFlyResult<NoFlyPagingResult>>

    /**
     * 获取用户白名单
     */
    @GET("api/nofly/whitelist")
    fun getWhiteList(
        @Query("secret") secret: String,
        @Query("mguid") accessId: String
    ): Call<NoFlyResult<List<NoFlyWhite>>>
}
