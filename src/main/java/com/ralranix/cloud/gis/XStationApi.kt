/*
 * Retrofit endpoints for a ground station on the local network. They cover listing, deleting and
 * re-decoding flight task files, clearing stored data, managing its wireless connection, and
 * reading device and status information. Task changes are mostly form-encoded POSTs that send the
 * task id as a field, while reads use GET with query parameters or with none. Every response is
 * wrapped in GisApiResult, and the fixed baseUrl in the companion supplies the host.
 */
package com.ralranix.cloud.gis

import com.ralranix.cloud.gis.model.ConnectWirelessBean
import com.ralranix.cloud.gis.model.DisconnectWirelessBean
import com.ralranix.cloud.gis.model.FlightDeleteBean
import com.ralranix.cloud.gis.model.FlightTaskBean
import com.ralranix.cloud.gis.model.ForgetWirelessBean
import com.ralranix.cloud.gis.model.GisApiResult
import com.ralranix.cloud.gis.model.WirelessBean
import com.ralranix.cloud.gis.model.WirelessStatusBean
import com.ralranix.cloud.gis.model.XStationDeviceInfoBean
import com.ralranix.cloud.gis.model.XStationStatusBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Numeric codes documented on the methods, such as decode mode 0–4 or clear type 0–2, are passed
 * through as plain Int values with no range check.
 */
interface XStationApi {
    /**
     * 获取机经上传数据记录
     * @param isDone 是否完成记录 0=未完成 1=已完成
     */
    @GET("/manage/files")
    fun getFinishFlightData(@Query("isDone") isDone: Boolean): Call<GisApiResult<FlightTaskBean>>
    /**
     * 获取机经任务列表
     * @param state 文件的状态 0=未在执行 1=正在执行（默认）
     */
    @GET ("/manage/files")
    /**
     * Shares the /manage/files path with getFinishFlightData, and the two calls differ only in
     * their query parameter: state here, isDone there. The Boolean isDone is sent as the text true
     * or false.
     */
    fun getFlightTask(@Query("state") state: Int): Call<GisApiResult<FlightTaskBean>>
    /**
     * 删除机经任务文件
     * @param id 机经任务ID
     */
    @HTTP(method = "DELETE", path = "/manage/files", hasBody = true)
    fun deleteFlightFile(@Query("id") id: String): Call<GisApiResult<FlightDeleteBean>>
    /**
     * 清空机经任务
     * @param id 机经任务ID
     */
    @FormUrlEncoded
    @POST("/task/delTask")
    fun deleteFlightTask(@Field("id") id: String): Call<GisApiResult<Any>>
    /**
     * 设置机经任务解码模式
     * @param id 机经任务ID
     * @param mode 解码选项 0=智能模式 1=强模式 2=归航模式 3=精细归航模式 4=跳过解码
     */
    @FormUrlEncoded
    @POST("/task/modify")
    fun setFlightTaskDecodeMode(@Field("id") id: String, @Field("mode") mode: Int): Call<GisApiResult<Any>>
    /**
     * 取消机经任务的解码
     * @param id 机经任务ID
     */
    @FormUrlEncoded
    @POST("/task/cancel")
    fun cancelFlightTaskDecode(@Field("id") id: String): Call<GisApiResult<Any>>
    /**
     * 重新机经任务的解码
     * @param id 机经任务ID
     */
    @FormUrlEncoded
    @POST("/task/restart")
    fun restartFlightTaskDecode(@Field("id") id: String): Call<GisApiResult<Any>>
    /**
     * 清空AG地面站上传数据
     * @param type 清除的点云类型 0=清除所有有人机类型的数据 1=清空1代点云数据 2=清空2代点云数据
     */
    @FormUrlEncoded
    @POST("/task/cleanDataByTask")
    fun cleanFlightTaskData(@Field("id") id: String, @Field("type") type: Int): Call<GisApiResult<Any>>
    /**
     * 清空AG地面站的解码任务记录
     * @param type 任务类型 0=有人机解码任务类型 1=机经作业任务类型
     */
    @FormUrlEncoded
    @POST("/task/cleanData")
    fun cleanXStationData(@Field("type") type: Int): Call<GisApiResult<Any>>
    /**
     * connect the wireless(连接无线网络)
     */
    @POST("/connect/wireless")
    fun connectXStationWireless(@Query("ssid") ssid: String, @Query("password") password: String):
            Call<GisApiResult<ConnectWirelessBean>>
    /**
     * disconnect the wireless(断开无线网络)
     */
    @POST("/connect/disConnect")
    fun disconnectWireless() : Call<GisApiResult<DisconnectWirelessBean>>
    /**
     * XStation wireless 忘记无线热点
     */
    @FormUrlEncoded
    @POST("/connect/forget")
    fun forgetXStationWireless(@Field("ssid") ssid: String): Call<GisApiResult<ForgetWirelessBean>>
    /**
     * get device info
     */
    @GET("/device/info")
    fun getDeviceInfo() : Call<GisApiResult<XStationDeviceInfoBean>>
    /**
     * get Wireless Status of XStation
     */
    @GET("/connect/wirelessStatus")
    fun getXStationWirelessStatus() : Call<GisApiResult<WirelessStatusBean>>
    /**
     * get XStation status
     */
    @GET("/manage/status")
    fun getXStationStatus() : Call<GisApiResult<XStationStatusBean>>
    /**
     * XStation wireless
     */
    @GET("/connect/wireless")
    fun xStationWireless() : Call<GisApiResult<WirelessBean>>

    companion object {
        // Host and port only, with no path. Every endpoint above starts with a slash, so Retrofit
        // resolves each one from the host root.
        const val baseUrl = "http://192.168.11.65:8081"
    }
}
