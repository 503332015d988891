/*
 * Holds status codes for the RTK station service. OK mirrors HTTP 200. The 4xxx values separate
 * missing RTCM data from token, browser and client authorization failures.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo;

public class ApiStatus {
    public static final int OK = 200;
    public static final int NONE_RTCM_DATA = 4000;//找不到对应的RTCM
    public static final int UNAUTHORIZED = 4301;
    public static final int REFRESH_TOKEN_EXPIRED = 4302;//refresh-token 无效或已过期
    public static final int UNAUTHORIZED_BROWSER = 4303;
    public static final int ACCESS_TOKEN_EXPIRED = 4304;//access-token 无效或已过期
    public static final int CLIENT_EXPIRED = 4305;
}
