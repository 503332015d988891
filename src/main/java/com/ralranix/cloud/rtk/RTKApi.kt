/*
 * Declares Retrofit endpoints for a station service: finding nearby stations, reading station
 * details and correction data, renting a station id, and reporting usage or sharing access. Every
 * call passes the token as a query parameter. Responses are mostly wrapped in RtkApiResult, which
 * is generic over the payload type. Each method returns an unexecuted Call.
 */
package com.ralranix.cloud.rtk

import com.ralranix.cloud.rtk.model.RTCMData
import com.ralranix.cloud.rtk.model.RTCMResult
import com.ralranix.cloud.rtk.model.RTKRentStationId
import com.ralranix.cloud.rtk.model.RTKStation
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.rtk.model.RtkApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RTKApi {
    /**
     * Holds the token and base address that callers can pass when building the Retrofit instance
     * and the calls.
     */
    companion object {
        const val TOKEN = "YOUR_API_TOKEN"
        const val baseUrl ="http://station-service.example"
    }
    @GET("api/get_nearly_stations")
    fun getNearlyStations(
        @Query("token") token: String,
        @Query("station_id") station_id: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("distance") distance: Double,
        @Query("type") type: Int
    ): Call<RtkApiResult<MutableList<RTKStation>>>

    @GET("api/station_info")
    fun getStationInfo(
        @Query("token") token: String,
        @Query("station_id") station_id: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<RtkApiResult<RTKStationInfo>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path
     * segment in the base URL. This overload takes an Int station_id and yields RTCMResult.
     */
    @GET("/api/get_rtcm_data")
    fun getRTCM(
        @Query("token") token: String,
        @Query("station_id") station_id: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<RTCMResult>

    /**
     * Kotlin picks this overload when station_id is a Long, so the same endpoint is then parsed
     * into RtkApiResult<RTCMData> instead.
     */
    @GET("api/get_rtcm_data")
    fun getRTCM(
        @Query("token") token: String,
        @Query("station_id") station_id: Long,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<RtkApiResult<RTCMData>>

    /**
     * This path also starts with a slash, so it resolves from the host root.
     */
    @GET("/api/rent_station_id")
    fun rentStationId(
        @Query("token") token: String,
        @Query("dev_id") dev_id: String,
        @Query("station_id") station_id: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("work_mode") work_mode: Int,
        @Query("time") time: Long
    ): Call<RtkApiResult<RTKRentStationId>>

    /**
     * Kotlin callers that leave out lat and lng send 0.0 for each. Java callers must supply both.
     */
    @GET("api/who_use")
    fun postWhoUse(
        @Query("token") token: String,
        @Query("user_id") user_id: String,
        @Query("phone") phone: String,
        @Query("t") t: Long,
        @Query("dev_id") dev_id: String,
        @Query("lat") lat: Double = 0.0,//可选入参
        @Query("lng") lng: Double = 0.0 //可选入参
    ): Call<RtkApiResult<Any>>

    /**
     * Every parameter is required, so all five go into the query string.
     */
    @GET("api/sharecode")
    fun shareCode(
        @Query("token") token: String,
        @Query("dev_id") dev_id: String,
        @Query("user_id") user_id: String,
        @Query("code") code: String,
        @Query("hours") hours: Int
    ): Call<RtkApiResult<Any>>
}
