/*
 * Retrofit calls for cloud storage size and task distribution, each keyed by a user id.
 */
package com.ralranix.member.net.api

import com.ralranix.member.bean.CloudStorageInfo
import com.ralranix.member.net.ApiResult
import com.ralranix.member.net.data.DataDistributionResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GeoApi {

    /**获取云存储空间大小*/
    @GET("/vdps/aerial/blockTask.shtml?act=getUserStorageInfo")
    fun getUserCloudStorageSize(@Query("userGuid") userGUID: String): Call<ApiResult<CloudStorageInfo>>

    /**
     * No leading slash here, so this path resolves relative to the base URL's path, unlike the
     * storage call.
     */
    @GET("uav/task.shtml?act=spread")
    fun getDataDistribution(@Query("userUuid") userGUID: String): Call<ApiResult<DataDistributionResult>>
}
