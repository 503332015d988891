/*
 * Validates auth API response results: a value that is not an XagApiResult, or any status other
 * than 200, raises AuthApiException carrying either the body-illegal code or the result's own
 * status and message.
 */
package com.ralranix.cloud.agri.interceptor

import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.util.ResultInterceptor

/**
 * Auth Api Result Interceptor
 *
 * @constructor Create empty Auth api result interceptor
 */
class AuthApiResultInterceptor : ResultInterceptor {
    override fun interceptor(result: Any?) {
        super.interceptor(result)
        if (result !is XagApiResult<*>) {
            throw AuthApiException(AuthApiException.ERRCODE_RESPONSE_BODY_ILLEGAL, "response body illegal")
        }
        result.apply {
            when (status) {
                200 -> {

                }
                else -> throw AuthApiException(status, message)
            }
        }

    }
}
