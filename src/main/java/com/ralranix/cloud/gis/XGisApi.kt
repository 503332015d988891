/*
 * Retrofit endpoints for a GIS service: elevation lookups for points, polygons and tiles, and
 * create, list, read and delete calls for AI recognition task layers. Every call carries the user
 * id as a query parameter. The companion's shared config object holds a base URL and client
 * credentials as mutable fields.
 */
package com.ralranix.cloud.gis

import com.ralranix.cloud.gis.model.AiTaskLandBean
import com.ralranix.cloud.gis.model.AiTaskRequestBean
import com.ralranix.cloud.gis.model.AiTasksBean
import com.ralranix.cloud.gis.model.DSMApiResult
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.gis.model.DSMLocationBody
import com.ralranix.cloud.gis.model.ElevationResultBean
import com.ralranix.cloud.gis.model.GisPointBean
import com.ralranix.cloud.gis.model.GisPolygonBean
import com.ralranix.cloud.gis.model.NewAiTaskBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface XGisApi {
    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path. The
     * slash-prefixed paths below resolve from the host root instead.
     */
    @POST("data/dsm.shtml?act=getElevation")
    fun getElevation(@Query("userUuid") userUuid: String,
                     @Body points: List<GisPointBean>)
            : Call<ElevationResultBean>
    /**
     * 查询给定顶点数组对应的等高线数据
     */
    @POST("/data/dsm.shtml?act=statExtendElevation")
    fun getAreaElevation(@Query("userGuid") userUuid: String,
                         @Body points: List<DSMLocationBody>)
            : Call<DSMApiResult<DSMLocationBean>>

    /**
     * Uses the same user query key and the same ElevationResultBean result as getElevation, but
     * the body is a list of polygons rather than points.
     */
    @POST("data/dsm.shtml?act=getMaxElevation")
    fun getMaxElevation(@Query("userUuid") userUuid: String,
                        @Body points: List<GisPolygonBean>)
            : Call<ElevationResultBean>
    /**
     * 获取 DSM 瓦片
     */
    @POST("data/dsm.shtml?act=tile")
    fun getElevationTile(@Query("userUuid") userUuid: String,
                        @Query("z") z: Int, @Query("x") x: Int, @Query("y") y: Int)
            : Call<*>
    /**
     * 查询作业图层（作业区域）
     */
    @GET("aiTrain/recognition/task/list")
    fun getTodayAITasks(@Query("userUuid") userUuid: String)
            : Call<DSMApiResult<AiTasksBean>>

    /**
     * 查询作业图层（作业区域）的作物信息
     */
    @GET("aiTrain/recognition/task/data")
    fun getAITaskLand(@Query("userUuid") userUuid: String,
                      @Query("taskName") taskName: String)
            : Call<DSMApiResult<AiTaskLandBean>>

    /**
     * AI识种作业图层新建
     */
    @POST("/aiTrain/recognition/task/build")
    fun createAITask(@Query("userUuid") userUuid: String,
                     @Body bean: AiTaskRequestBean)
            : Call<DSMApiResult<NewAiTaskBean>>
    /**
     * 删除ai作业任务
     */
    @GET("aiTrain/recognition/task/remove")
    fun deleteAITaskLand(@Query("userUuid") userUuid: String,
                         @Query("taskName") taskName: String)
            : Call<DSMApiResult<Any>>

    companion object {
        // There is a single shared APIConfig instance, so assigning one of its fields changes it
        // for every reader of XGisApi.config.
        val config = APIConfig()

        // Plain holder of mutable properties with defaults; nothing here validates them.
        class APIConfig {
            var baseUrl: String = "http://agis.example:8080/"
            var clientId: String = ""
            var clientSecret: String = ""
        }
    }
}
