/*
 * Declares Retrofit endpoints for an image-processing service. They submit thematic and NDVI map
 * export tasks, get the download address for a task by ID, list a user's task queue and task
 * times, check whether point-cloud data exists, and request a 3D map view address. Each returns an
 * unexecuted Call, with most bodies wrapped in GeoApiResult.
 */
package com.ralranix.geomatics.cloud.api;

import com.ralranix.geomatics.cloud.model.geo.GeoApiResult;
import com.ralranix.geomatics.cloud.model.image.ExportTaskPicture;
import com.ralranix.geomatics.cloud.model.image.ExportTaskResult;
import com.ralranix.geomatics.cloud.model.image.GetMap3D;
import com.ralranix.geomatics.cloud.model.image.Map3DData;
import com.ralranix.geomatics.cloud.model.image.MapExistData;
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult;
import com.ralranix.geomatics.cloud.model.image.UserTaskResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ImageApi {
    /**
     * 提交专题图导出任务
     */
    @POST("/api/commonTask.shtml?act=thematicMap")
    Call<GeoApiResult<ExportTaskResult>> export(@Body RequestBody exportTaskParam);

    /**
     * 提交ndvi专题图导出任务
     */
    @POST("/api/commonTask.shtml?act=thematicNdviMap")
    Call<GeoApiResult<ExportTaskResult>> exportNdvi(@Body RequestBody exportTaskParam);

    /**
     * 请求接口,根据任务下载图片csv地址
     * @param taskId 图片任务ID
     */
    @GET("/api/commonTask.shtml?act=thematicMap")
    Call<GeoApiResult<ExportTaskPicture>> getAddress(@Query("taskId") String taskId);


    /**
     * 请求接口,根据任务下载图片ndvi地址
     * @param taskId 图片任务ID
     */
    @GET("/api/commonTask.shtml?act=thematicNdviMap")
    Call<GeoApiResult<ExportTaskPicture>> getNdviAddress(@Query("taskId") String taskId);
    /**
     * 根据用户ID获取用户任务列表
     * @param userGuid 用户ID
     */
    @GET("/vdps/executionCache.shtml?act=getUserTaskQueue")
    Call<GeoApiResult<List<UserTaskResult>>> getUserTaskQueue(@Query("userGuid") String userGuid);

    /**
     * 查询点云数据是否存在
     * @param taskUuid 图片任务ID
     */
    @GET("/vdps/executionCache.shtml?act=checkLaz")
    Call<GeoApiResult<MapExistData>> getMapExistData(@Query("taskUuid") String taskUuid,
                                                     @Query("timestamp") Long timestamp,
                                                     @Query("noise") String noise,
                                                     @Query("signature") String signature);

    /**
     * 获取任务的三维地图地址
     */
    @Headers("Content-Type: application/json")
    @POST("/mapView/createTaskMapView.do")
    Call<Map3DData> getMap3DUrl(@Body GetMap3D getMap3D,
                                @Query("timestamp") Long timestamp,
                                @Query("noise") String noise,
                                @Query("signature") String signature);
    /**
     * 查询任务的时间
     */
    @GET("/vdps/executionCache.shtml?act=getTaskTime")
    Call<GeoApiResult<List<TaskTimeResult>>> getTaskTime(@Query("userGuid") String userGuid,
                                                         @Query("taskName") String taskName,
                                                         @Query("cameraType") int cameraType);

}
