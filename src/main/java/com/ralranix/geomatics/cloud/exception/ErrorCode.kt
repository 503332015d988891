/*
 * Holds integer codes that ExceptionHandle matches: Request values are compared with
 * RequestException.code, and Http values with the status returned by Retrofit's
 * HttpException.code().
 */
package com.ralranix.geomatics.cloud.exception

object ErrorCode {
    object Request {
        const val CLIENT_EXPIRED = 4305
        const val ERROR_ACCESS_TOKEN = 4301
        const val ERROR_REFRESH_TOKEN = 4302
        const val ERROR_LOGIN = 4303
        const val ERROR_LOGIN_EXPIRE = 4304
    }

    object Http {
        const val UNAUTHORIZED = 401
        const val REQUEST_TIMEOUT = 408
        const val INTERNAL_SERVER_ERROR = 500
        const val BAD_GATEWAY = 502
        const val SERVICE_UNAVAILABLE = 503
        const val GATEWAY_TIMEOUT = 504
        const val FORBIDDEN = 403
        const val NOT_FOUND = 404
    }
}
