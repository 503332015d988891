/*
 * Declares Retrofit GETs under /maps/api paths for elevation at given locations, elevation along a
 * path, and free-text place search. Results are wrapped in ElevationApiResult, typed by
 * ElevationInfo or PlaceInfo.
 */
package com.ralranix.geomatics.cloud.api;

import com.ralranix.geomatics.cloud.model.geo.ElevationApiResult;
import com.ralranix.geomatics.cloud.model.geo.ElevationInfo;
import com.ralranix.geomatics.cloud.model.geo.PlaceInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The locations and path values are each sent as one query string, so the caller builds their
 * coordinate text. Samples is passed through as an int.
 */
public interface ElevationApi {
    /**
     * 获取某点的海拔信息
     */
    @GET("/maps/api/elevation/json")
    Call<ElevationApiResult<ElevationInfo>> getElevationByLocations(@Query("locations") String locations);
    /**
     * 获取路径中当前点的距离海平面的高度
     */
    @GET("/maps/api/elevation/json")
    Call<ElevationApiResult<ElevationInfo>> getElevationByPath(@Query("path") String path,
                                                         @Query("samples") int samples);

    /**
     * 地址搜索
     */
    @GET("/maps/api/place/textsearch/json")
    Call<ElevationApiResult<PlaceInfo>> placeSearch(@Query("query") String query);
}
