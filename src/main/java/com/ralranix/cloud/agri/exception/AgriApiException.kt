/*
 * Agri API error carrying ApiException's code and message; one constant code marks a response body
 * that is not an API result.
 */
package com.ralranix.cloud.agri.exception

import com.ralranix.cloud.exception.ApiException

/**
 * Agri Api Exception
 */
class AgriApiException(code: Int, message: String) : ApiException(code, message) {
    companion object {
        /**
         * Response Body Illegal
         */
        const val ERRCODE_RESPONSE_BODY_ILLEGAL = 10001
    }

    override fun toString(): String {
        return "AgriApiException: code=$code, message=$message"
    }
}
