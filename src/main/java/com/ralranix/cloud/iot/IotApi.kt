/*
 * Declares Retrofit endpoints for registering devices and reading their data points and details.
 * Each method only builds a Call, and nothing is sent until the caller runs execute or enqueue,
 * once per Call. All paths are relative, so they resolve under the Retrofit instance's base URL.
 */
package com.ralranix.cloud.iot

import com.ralranix.cloud.iot.model.IotDeviceData
import com.ralranix.cloud.iot.model.IotDeviceInfo
import com.ralranix.cloud.iot.model.IotDeviceRegister
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IotApi {

    /**
     * The body is serialized by that Retrofit instance's converter, and Void means any response
     * body is discarded.
     */
    @POST("devices")
    fun addDevice(
        @Body deviceInfo: IotDeviceRegister
    ): Call<Void>

    @GET("devices/{device_id}/datapoints/latest")
    fun getLatestDeviceDataPoints(
        @Path("device_id") device_id: String,
        @Query("data_type_id") data_type_id: Int
    ): Call<IotDeviceData>

    /**
     * These three overloads share one path and differ only in which query parameters go out. Every
     * argument is non-null, so each parameter a chosen overload declares is always sent.
     */
    @GET("devices/{device_id}/datapoints")
    fun getDeviceDataPoints(
        @Path("device_id") device_id: String,
        @Query("since") since: Long,
        @Query("until") until: Long,
        @Query("offset") offset: Long,
        @Query("count") count: Long,
        @Query("order") order: String,
        @Query("data_type_id") data_type_id: Int
    ): Call<IotDeviceData>

    @GET("devices/{device_id}/datapoints")
    fun getDeviceDataPoints(
        @Path("device_id") device_id: String,
        @Query("count") count: Long,
        @Query("data_type_id") data_type_id: Int
    ): Call<IotDeviceData>

    @GET("devices/{device_id}/datapoints")
    fun getDeviceDataPoints(
        @Path("device_id") device_id: String,
        @Query("since") since: Long,
        @Query("count") count: Long,
        @Query("data_type_id") data_type_id: Int
    ): Call<IotDeviceData>

    @GET("devices/{device_id}")
    fun getDeviceInfo(
        @Path("device_id") device_id: String,
        @Query("fields") fields: String
    ): Call<IotDeviceInfo>

}
