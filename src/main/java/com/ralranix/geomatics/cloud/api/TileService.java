/*
 * Declares one Retrofit GET that sends an access_token query value and returns a TileToken wrapped
 * in ApiResult. The path is relative, so it resolves under the base URL's path.
 */
package com.ralranix.geomatics.cloud.api;

import com.ralranix.geomatics.cloud.model.cloud.ApiResult;
import com.ralranix.geomatics.cloud.model.geo.TileToken;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TileService {
    /**
     * 获取授权token
     * @param access_token 授权码
     * @return
     */
    @GET("auth/token/generate")
    Call<ApiResult<TileToken>> getAuthToken(@Query("access_token") String access_token);
}
