/*
 * Declares Retrofit endpoints for the cloud account service: getting an OAuth access token from a
 * username and password, renewing it with a refresh token, binding, unbinding and renaming
 * aircraft by serial number, finding datum marks near a coordinate, and fetching an aircraft's
 * last reported position. Each method returns an unexecuted Call whose body is wrapped in
 * ApiResult. The two token calls come first, because the other endpoints each take the
 * access_token they return as a query value.
 */
package com.ralranix.geomatics.cloud.api;

import com.ralranix.geomatics.cloud.model.cloud.ApiResult;
import com.ralranix.geomatics.cloud.model.cloud.CsLastPoint;
import com.ralranix.geomatics.cloud.model.cloud.DatumMarkBean;
import com.ralranix.geomatics.cloud.model.cloud.OAuthTokenBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Username and password are marked encoded, so Retrofit sends them as given without
 * percent-encoding, and callers must encode characters such as & or + themselves. The renameUav
 * path starts with a slash, so Retrofit resolves it from the host root and drops any path in the
 * base URL. The other paths here are relative.
 */
public interface AuthApi {
    /**
     * 登录
     * @param grant_type
     * @param username 用户名
     * @param password 密码
     * @return
     */
    @POST("oauth2/token/access_token")
    Call<ApiResult<OAuthTokenBean>> getAccessToken(@Query("grant_type") String grant_type,
                                                   @Query(value = "username", encoded = true) String username,
                                                   @Query(value = "password", encoded = true) String password);

    /**
     * 通过refresh token 刷新access token
     * @param grant_type
     * @param refresh_token 授权码
     * @return
     */
    @GET("oauth2/token/refresh_token")
    Call<ApiResult<OAuthTokenBean>> refreshToken(@Query("grant_type") String grant_type,
                                                 @Query("refresh_token") String refresh_token);
    /**
     * 绑定飞机到账户
     */
    @GET("app/ground/v1/uav/bind")
    Call<ApiResult> bindUav(@Query("access_token") String accessToken,
                            @Query("serial_number") String serialNumber);

    /**
     * 解绑飞机到账户
     */
    @GET("app/ground/v1/uav/unbind")
    Call<ApiResult> unbindUav(@Query("access_token") String accessToken,
                            @Query("serial_number") String serialNumber);

    /**
     * 修改飞机名字
     */
    @GET("/app/ground/v1/uav/rename")
    Call<ApiResult> renameUav(@Query("access_token") String accessToken,
                              @Query("serial_number") String serialNumber,
                              @Query("name") String name);

    /**
     * 根据经纬度搜索标杆
     * @param access_token
     * @param lng
     * @param lat
     * @return
     */
    @GET("app/ground/v1/datummark/marks_nearly")
    Call<ApiResult<List<DatumMarkBean>>> getNearlyDatumMark(@Query("access_token") String access_token,
                                                          @Query("lat") double lat,
                                                          @Query("lng") double lng);

    /**
     * 获取设备最后地址
     * @param access_token
     * @param serial_number
     * @return
     */
    @GET("app/ground/v1/uav/get_last_point")
    Call<ApiResult<CsLastPoint>> getUavLastPoint(@Query("access_token") String access_token,
                                                                @Query("serial_number") String serial_number);
}
