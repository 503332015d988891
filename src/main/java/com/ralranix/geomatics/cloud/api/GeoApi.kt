/*
 * Declares the survey-task, elevation, upload and data-sharing endpoints as a Retrofit interface.
 * Most paths carry a fixed act query value, and Retrofit appends each Query parameter after it
 * with an ampersand, so the path selects the operation and the parameters supply its inputs. Task
 * operations return GeoApiResult and the sharing section returns ApiResult. The DEM and
 * tile-address calls skip both wrappers. POST operations take a prebuilt RequestBody, which leaves
 * the content type and encoding to the caller.
 */
package com.ralranix.geomatics.cloud.api

import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.geo.CloudStorageInfo
import com.ralranix.geomatics.cloud.model.geo.ElevationBean
import com.ralranix.geomatics.cloud.model.geo.FlightElevation
import com.ralranix.geomatics.cloud.model.geo.FlightParameter
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.geo.LandStage
import com.ralranix.geomatics.cloud.model.geo.SecretResult
import com.ralranix.geomatics.cloud.model.geo.TileAddress
import com.ralranix.geomatics.cloud.model.geo.UploadToken
import com.ralranix.geomatics.cloud.model.share.DataDistributionResult
import com.ralranix.geomatics.cloud.model.share.ShareRecordList
import com.ralranix.geomatics.cloud.model.share.ShareResult
import com.ralranix.geomatics.cloud.model.share.TaskDetail
import com.ralranix.geomatics.cloud.model.share.TaskListResult

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Kotlin parameter names do not always match the wire names: uploadCompleteNotice sends taskName
 * as taskUUID, and getUploadPhotoList sends it as taskUuid. Nullable parameters such as
 * esStageValue, pageIndex and pageSize are left out of the URL when null, and the share-record and
 * task-list defaults rely on this. approvalTile passes isPassed as a string, so callers send
 * "true" or "false". checkFlightSafetyByParameter mixes query values with a RequestBody.
 * getDataDistribution and getTaskList have no leading slash, so Retrofit resolves them against the
 * base URL's path rather than the host root.
 */
interface GeoApi {

    /**
     * 用户存储空间容量获取
     * @param userGuid 用户Guid
     */
    @GET("/vdps/aerial/blockTask.shtml?act=getUserStorageInfo")
    fun getUserCloudStorageSize(@Query("userGuid") userGuid: String): Call<ApiResult<CloudStorageInfo>>

    /**
     * 作业审核
     * @param taskUUID 任务uuid
     * @param isPassed 判别审核是否通过。（boolean，true：通过，false：未通过）
     */
    @GET("/vdps/aerial/blockTask.shtml?act=audit")
    fun approvalTile(@Query("taskUUID") taskUUID: String, @Query("isPassed") isPassed: String): Call<GeoApiResult<String>>

    /**
     * 上传完成通知
     * @param taskName 地块guid
     * @param fileName 压缩包包名
     * @param fileSize 压缩包大小
     * @param filePictureTotal 压缩包图片数量
     */
    @GET("/vdps/aerial/blockTask.shtml?act=finishDataUpload")
    fun uploadCompleteNotice(@Query("taskUUID") taskName: String,
                             @Query("fileName") fileName: String,
                             @Query("fileSize") fileSize: String,
                             @Query("filePictureTotal") filePictureTotal: Int): Call<GeoApiResult<Any>>

    /**
     * 获取地块状态
     */
    @POST("/vdps/aerial/blockTask.shtml?act=getTaskStage")
    fun getLandState(@Body body: RequestBody): Call<GeoApiResult<List<LandStage>>>

    /**
     * 作业重置
     * @param taskUUID 任务uuid
     */
    @GET("/vdps/aerial/blockTask.shtml?act=reset")
    fun resetTask(@Query("taskName") taskName: String,
                  @Query("userGuid") userGuid: String,
                  @Query("taskUUID") taskUUID: String,
                  @Query("esStageValue") esStageValue: Int?): Call<GeoApiResult<Any>>


    /**
     * 卫星图瓦片服务器地址接口
     */
    @GET("/vdps/imageService.shtml?act=address")
    fun getTileAddress(): Call<TileAddress>


    /**
     * 七牛云获取Token（要先录入任务（获取taskUUID））
     * @param key 任务uuid
     * @param dataType 用于鉴权 （如：0.talent,1.SDK)
     * @param sourceType 用于鉴权 (如：0.visible light,1.multiple spectral)
     */
    @GET("/vdps/qn.shtml?act=getUploadToken")
    fun getToken(@Query("key") key: String, @Query("dataType") dataType: Int, @Query("sourceType") sourceType: Int): Call<GeoApiResult<UploadToken>>

    /**
     * 获取注册码
     * @param taskUUID 拍摄地块guid
     */
    @GET("/vdps/aerial/blockTask.shtml?act=getSecret")
    fun getSecret(@Query("taskUUID") taskUUID: String): Call<GeoApiResult<SecretResult>>

    /**
     * ESM服务端飞行参数解析
     */
    @GET("/vdps/blockTask.shtml?act=getFlightParameter")
    fun getFlightParameter(@Query("taskUUID") taskUUID: String): Call<GeoApiResult<FlightParameter>>


    /**
     * 获取DEM数据
     * @param xmin 范围最小经度值
     * @param ymin 范围最小纬度值
     * @param xmax 范围最大经度值
     * @param ymax 范围最大纬度值
     */
    @GET("/data/dem.shtml?act=listByExtent")
    fun getDEM(@Query("xmin") xmin: Double,
               @Query("ymin") ymin: Double,
               @Query("xmax") xmax: Double,
               @Query("ymax") ymax: Double): Call<ResponseBody>

    /**
     * 提交拍摄完成信息
     * (此用于飞行扇区的飞行次数校验，并通知服务器开始图像传输等操作)
     * @param taskName 任务名称
     * @param totalPicture 图片张数
     * @param fileName 文件名称
     */
    @GET("/vdps/c500/airSurvey.shtml?act=finishSurvey")
    fun finishSurvey(@Query("taskName") taskName: String,
                     @Query("totalPicture") totalPicture: Int,
                     @Query("fileName") fileName: String): Call<GeoApiResult<Any>>

    /**
     * 同步地块状态
     */
    @POST("/vdps/c500/airSurvey.shtml?act=updateStage")
    fun syncLandState(@Body body: RequestBody): Call<GeoApiResult<Any>>

    /**
     * 上传开始通知
     * @param name 相机设备名称
     * @param uploadorName 上传者名称
     */
    @GET("/vdps/aerial/blockTask.shtml?act=startUpload")
    fun startUploadNotice(@Query("cameraName") name: String, @Query("uploadorName") uploadorName: String): Call<GeoApiResult<String>>

    /**
     * 航测前准备信息上传（此时，则通知服务器【作业开始】等操作。注：不管航测区域怎么被分割，起始点只用测一个）
     */
    @POST("/vdps/c500/airSurvey.shtml?act=startSurvey")
    fun startSurvey(@Body body: RequestBody): Call<GeoApiResult<Any>>

    /**
     * 扇区校验(C2000自动飞行前调用)
     * */
    @GET("/front/aerial/elevation.shtml?act=checkFlightSafety")
    fun checkFlightSafety(@Query("taskName") taskName: String,
                          @Query("flightAltitude") flightAltitude: Double,
                          @Query("takeOffPoint") takeOffPoint: String,
                          @Query("bufferDistance") bufferDistance: Double): Call<GeoApiResult<FlightElevation>>

    /**
     * 扇区校验(C2000飞行前调用)
     * */
    @POST("/front/aerial/elevation.shtml?act=checkFlightSafetyByParameter")
    fun checkFlightSafetyByParameter(@Query("flightAltitude") flightAltitude: Double,
                                     @Query("takeOffPoint") takeOffPoint: String,
                                     @Body body: RequestBody): Call<GeoApiResult<FlightElevation>>

    /**
     * 请求地块海拔高程
     * */
    @POST("/front/aerial/elevation.shtml?act=getElevation")
    fun getElevation(@Body body: RequestBody): Call<GeoApiResult<List<ElevationBean>>>


    /**
     * 查询用户上传的图片
     * @param taskName 任务uuid
     */
    @GET("/vdps/aerial/blockTask.shtml?act=queryTaskUploadPictureList")
    fun getUploadPhotoList(@Query("taskUuid") taskName: String): Call<GeoApiResult<List<String>>>


    /********************************数据分享相关*********************************/


    /**
     * 获取分享码
     */
    @POST("/uav/data/authority/create")
    fun getShareGuid(@Body body: RequestBody): Call<ApiResult<ShareResult>>


    /**
     * 获取历史分享记录
     */
    @GET("/uav/data/authority/list")
    fun getShareRecordList(@Query("userUuid") userUuid: String,
                           @Query("pageIndex") pageIndex: Int? = null,
                           @Query("pageSize") pageSize: Int? = null
    ): Call<ApiResult<ShareRecordList>>


    /**
     * 删除分享地块
     * @param uuid 分享guid
     */
    @GET("/uav/data/authority/delete")
    fun deleteShare(@Query("uuid") uuid: String): Call<ApiResult<Any>>

    /**
     * 12.获取任务分发情况
     * @param userUuid 用户guid
     */
    @GET("uav/task.shtml?act=spread")
    fun getDataDistribution(@Query("userUuid") userUuid: String): Call<ApiResult<DataDistributionResult>>

    /**
     * 用户存在的任务列表
     * @param userUuid 用户guid
     * @param name 任务名称
     * @param authType
     * @param pageIndex
     * @param pageSize
     */
    @GET("uav/task.shtml?act=list")
    fun getTaskList(@Query("userUuid") userUuid: String,
                    @Query("name") name: String? = null,
                    @Query("authType") authType: Int? = null,
                    @Query("pageIndex") pageIndex: Int? = null,
                    @Query("pageSize") pageSize: Int? = null): Call<ApiResult<TaskListResult>>

    /**
     * 任务详情
     * @param taskUuid 任务guid
     * @param userUuid 用户guid
     */
    @GET("/uav/task.shtml?act=read")
    fun getTaskDetail(@Query("taskUuid") taskUuid: String,
                      @Query("userUuid") userUuid: String): Call<ApiResult<TaskDetail>>
}
