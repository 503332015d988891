/*
 * Retrofit endpoints that ask a camera configuration server for either the latest published
 * configuration or all configurations.
 */
package com.ralranix.cloud.gis

import com.ralranix.cloud.gis.model.CameraConfigBean
import com.ralranix.cloud.gis.model.CameraConfigLastBean
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Both calls take timestamp, noise and signature as explicit query parameters, so the caller must
 * compute them and pass them for each request.
 */
interface XStationCameraApi {
    /**
     * 查询 pdps服务器相机最新配置
     */
    @GET("/vdps/camera.shtml?act=latestPublish")
    fun getLastCameraConfig(@Query("timestamp") timestamp: Long,
                            @Query("noise") noise: String,
                            @Query("signature") signature: String)
            : Call<CameraConfigLastBean>

    /**
     * query the DPS server API
     * @param timestamp 时间戳
     * @param signature 签名信息
     */
    @GET("/vdps/camera.shtml?act=all")
    fun getCameraConfigs(@Query("timestamp") timestamp: Long,
                         @Query("noise") noise: String,
                         @Query("signature") signature: String)
            : Call<CameraConfigBean>

    /**
     * Has no path, and both endpoint paths start with a slash, so each resolves from the host
     * root.
     */
    companion object {
        /** query the DPS server API */
        const val baseUrl = "http://pdps.example:8080"
    }
}
