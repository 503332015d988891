/*
 * Validates each response result and turns failure statuses into exceptions. A value that is not
 * an XagApiResult raises AgriApiException with the body-illegal code. Otherwise, status 200
 * returns normally, and the five auth codes 4301 to 4305 raise AuthApiException with the server
 * message. Any other status raises AgriApiException.
 */
package com.ralranix.cloud.agri.interceptor

import com.ralranix.cloud.agri.exception.AgriApiException
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.util.ResultInterceptor

/**
 * Agri Api Result Interceptor
 *
 * @constructor Create empty Agri api result interceptor
 */
class AgriApiResultInterceptor : ResultInterceptor {
    override fun interceptor(result: Any?) {
        // The inherited handling runs first; the checks below apply only if it returns.
        super.interceptor(result)
        if (result !is XagApiResult<*>) {
            throw AgriApiException(AgriApiException.Companion.ERRCODE_RESPONSE_BODY_ILLEGAL, "Response Body Illegal")
        }
        result.apply {
            // Example: 4304 throws AuthApiException(4304, message), while 500 throws
            // AgriApiException(500, message).
            when (status) {
                // Success leaves this branch empty, so nothing is thrown.
                200 -> {

                }
                AuthApiException.Companion.STATUS_ERR_ACCESS_TOKEN -> throw AuthApiException(
                    AuthApiException.Companion.STATUS_ERR_ACCESS_TOKEN,
                    message
                )
                AuthApiException.Companion.STATUS_ERR_REFRESH_TOKEN -> throw AuthApiException(
                    AuthApiException.Companion.STATUS_ERR_REFRESH_TOKEN,
                    message
                )
                AuthApiException.Companion.STATUS_ERR_LOGIN -> throw AuthApiException(
                    AuthApiException.Companion.STATUS_ERR_LOGIN,
                    message
                )
                AuthApiException.Companion.STATUS_ERR_LOGIN_EXPIRED -> throw AuthApiException(
                    AuthApiException.Companion.STATUS_ERR_LOGIN_EXPIRED,
                    message
                )
                AuthApiException.Companion.STATUS_ERR_CLIENT_EXPIRED -> throw AuthApiException(
                    AuthApiException.Companion.STATUS_ERR_CLIENT_EXPIRED,
                    message
                )
                else -> throw AgriApiException(status, message)
            }
        }
    }
}
