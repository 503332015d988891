/*
 * Retrofit interface for the RTK station service: nearby stations, RTCM data and remote station
 * info. Each call is queried by station id and position, and its payload is wrapped in ApiResult.
 * Nothing is sent until the returned Call is executed or enqueued.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo;

import com.ralranix.geomatics.cloud.model.cloud.ApiResult;
import com.ralranix.geomatics.survey.component.more.gnss.cors.repo.model.RTCMData;
import com.ralranix.geomatics.survey.component.more.gnss.cors.repo.model.RTKStation;
import com.ralranix.geomatics.survey.component.more.gnss.cors.repo.model.RTKStationInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CorsService {
    /**
     * 获取附近rtk基站
     */
    @GET("http://rtk-manager.example/default.aspx?method=api&action=get_nearly_stations")
    Call<ApiResult<List<RTKStation>>> getNearlyStations(@Query("station_id") long stationId,
                                                        @Query("lat") double lat,
                                                        @Query("lng") double lng,
                                                        @Query("distance") double distance,
                                                        @Query("projectType") int projectType);

    /**
     * Unlike the nearby-stations call, this one and the station info call send no distance or
     * projectType.
     */
    @GET("http://rtk-manager.example/default.aspx?method=api&action=get_rtcm_data")
    Call<ApiResult<RTCMData>> getRTCM(@Query("station_id") long stationId,
                                      @Query("lat") double lat,
                                      @Query("lng") double lng);

    @GET("http://rtk-manager.example/default.aspx?method=api&action=get_remote_station_info")
    Call<ApiResult<RTKStationInfo>> getRemoteStationInfo(
            @Query("station_id") long stationId,
            @Query("lat") double lat,
            @Query("lng") double lng);

}
