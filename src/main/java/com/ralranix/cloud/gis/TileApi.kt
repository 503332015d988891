/*
 * Declares the Retrofit endpoint for fetching a tile server token: the caller passes an access
 * token as a query parameter and gets back a TileToken wrapped in XagApiResult.
 */
package com.ralranix.cloud.gis

import com.ralranix.geomatics.cloud.model.geo.TileToken
import com.ralranix.cloud.agri.model.XagApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TileApi {
    /**
     * query the tile server API for an auth token
     * @param accessToken access token
     */
    @GET("auth/token/generate")
    fun getAuthToken(@Query("access_token") accessToken: String):
        Call<XagApiResult<TileToken>>
    companion object {
        /** base URL of the tile server */
        const val URL_TILE = "http://tile.example"
    }
}
