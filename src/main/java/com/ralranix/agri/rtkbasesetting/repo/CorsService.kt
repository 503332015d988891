/*
 * Declares four Retrofit GET endpoints for RTCM data, nearby stations, station info and share
 * codes. Each one takes the token as a query parameter and returns an unexecuted Call wrapping
 * ApiResult, so the caller chooses whether to execute or enqueue it. The interface is marked
 * deprecated, so every use raises a compiler warning.
 */
package com.ralranix.agri.rtkbasesetting.repo

import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.agri.rtkbasesetting.repo.model.RTCMData
import com.ralranix.agri.rtkbasesetting.repo.model.RTKStation
import com.ralranix.agri.rtkbasesetting.repo.model.RTKStationInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

@Deprecated("过时代码，现在使用Cloud里面的啦")
interface CorsService {

    @GET("api/get_rtcm_data")
    fun getRTCM(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<ApiResult<RTCMData>>

    @GET("api/get_nearly_stations")
    fun getNearlyStations(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("distance") distance: Double,
        @Query("type") type: Int
    ): Call<ApiResult<List<RTKStation>>>

    @GET("api/station_info")
    fun getStationInfo(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<ApiResult<RTKStationInfo>>


    /**
     * The Kotlin parameter user_id is sent under the query key "user", while dev_id and code keep
     * their own names.
     */
    @GET("api/sharecode")
    fun shareCode(
        @Query("token") token: String,
        @Query("dev_id") dev_id: String,
        @Query("user") user_id: String,
        @Query("code") code: String,
        @Query("hours") hours: Int
    ): Call<ApiResult<Any>>


    companion object {
        const val TOKEN = "YOUR_CORS_TOKEN"
    }
}
