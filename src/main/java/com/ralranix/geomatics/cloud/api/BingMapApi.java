/*
 * Declares one Retrofit GET to a Locations REST endpoint that looks up places by a free-text query
 * and returns a BingMapApiResult.
 */
package com.ralranix.geomatics.cloud.api;

import com.ralranix.geomatics.cloud.model.geo.BingMapApiResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BingMapApi {
    /**
     * 地名搜索
     */
    @GET("/REST/v1/Locations")
    Call<BingMapApiResult> placeSearch(@Query("query") String query);
}
