/*
 * Declares Retrofit endpoints for an RTK cloud service: station details at a coordinate, stations
 * within a distance of a point, and RTCM data for a station. Each method only builds a Call, which
 * the caller must execute or enqueue. The JSON body is read into an ApiResult wrapper around the
 * payload type.
 */
package com.ralranix.geomatics.cloud.api

import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.cloud.RTCMData
import com.ralranix.geomatics.cloud.model.cloud.RTKStation
import com.ralranix.geomatics.cloud.model.cloud.RTKStationInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RTKCloudApi {

    @GET("api/station_info")
    fun getStationInfo(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
    ): Call<ApiResult<RTKStationInfo>>


    @GET("api/get_nearly_stations")
    fun getNearlyStations(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("distance") distance: Double,
        @Query("type") type: Int,
    ): Call<ApiResult<List<RTKStation>>>

    /**
     * An absolute URL here makes Retrofit ignore the configured base URL for this call. Unlike the
     * other two endpoints, this one sends no token parameter.
     */
    @GET("http://xrtk-mgr.example/default.aspx?method=api&action=get_rtcm_data")
    fun getRTCM(
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("types") types: String,
    ): Call<ApiResult<RTCMData>>

    companion object {
        const val TOKEN = "YOUR_RTK_TOKEN"
    }

}
