/*
 * Retrofit service for the address book and area lookups; all calls suspend and reply in
 * ApiResult. Saving sends a caller-built form body, while delete and the area queries put their
 * arguments in the query string. The area tree is walked one level at a time through parent_id,
 * and getAddressLocation is the only call that sends no token.
 */
package com.ralranix.deviceactivation.network.api

import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.network.bean.ApiResult
import com.ralranix.deviceactivation.network.bean.AreaInfo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Receiving addresses of the user and the area tree they are chosen from.
 */
interface ReceiveAddressApi {

    @GET("api/address/list")
    suspend fun getAddressList(@Header("token") token: String): ApiResult<List<AddressBean>>

    /** Form: name, phone, postcode, area_address, area, default, guid. */
    @POST("api/address/save")
    suspend fun saveAddress(@Header("token") token: String, @Body body: RequestBody): ApiResult<Any>

    /**
     * Delete is a GET with the guid in the query, not a POST body like save.
     */
    @GET("api/address/delete")
    suspend fun deleteAddress(@Header("token") token: String, @Query("guid") guid: String): ApiResult<Any>

    /** The child areas of the area with this id. */
    @GET("api/address/area")
    suspend fun getAddressArea(@Header("token") token: String, @Query("parent_id") parentId: String): ApiResult<List<AreaInfo>>

    /** The area that holds this position. */
    @GET("api/address/location")
    suspend fun getAddressLocation(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String
    ): ApiResult<AreaInfo>
}
