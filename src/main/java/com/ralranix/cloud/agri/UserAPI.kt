/*
 * Declares three team requests, each authorised by a query-string access token. setMyTeam posts a
 * guid to set_default, getMyTeam reads the account's team, and getTeams lists teams for a flag
 * value.
 */
package com.ralranix.cloud.agri

import com.ralranix.cloud.agri.model.MyTeamBean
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

interface UserAPI {

    companion object {
        val config = APIConfig()

        class APIConfig {
            var deviceInfo: DeviceHeader? = null
            var clientId: String = ""
            var clientSecret: String = ""
            var baseUrl = "https://cloud-service.example"
        }
    }


    /**
     * FormUrlEncoded already sets this content type. The guid travels in the form body and the
     * token in the query string.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/app/v4/team/set_default")
    fun setMyTeam(@Query("access_token") token: String, @Field("guid") teamId: String): Call<XagApiResult<Any>>

    @GET("/app/v4/account/my_team")
    fun getMyTeam(@Query("access_token") token: String): Call<XagApiResult<MyTeamBean>>

    @GET("/app/v4/team")
    fun getTeams(@Query("access_token") token: String, @Query("flag") flag: Int): Call<XagApiResult<List<TeamBean>>>
}
