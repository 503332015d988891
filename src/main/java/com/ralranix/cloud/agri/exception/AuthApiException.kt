package com.ralranix.cloud.agri.exception

import com.ralranix.cloud.exception.ApiException

/**
 * Auth Api Exception
 */
class AuthApiException(code: Int, message: String) : ApiException(code, message) {
    /**
     * Codes 4301 to 4305 are the auth statuses that AgriApiResultInterceptor maps to this
     * exception; 10001 marks a response body that is not an XagApiResult.
     */
    companion object {
        /**
         * Err Access Token
         */
        const val STATUS_ERR_ACCESS_TOKEN = 4301

        /**
         * Err Refresh Token
         */
        const val STATUS_ERR_REFRESH_TOKEN = 4302

        /**
         * Err Login
         */
        const val STATUS_ERR_LOGIN = 4303

        /**
         * Err Login Expired
         */
        const val STATUS_ERR_LOGIN_EXPIRED = 4304

        /**
         * Err Client Expired
         */
        const val STATUS_ERR_CLIENT_EXPIRED = 4305

        /**
         * Response Body Illegal
         */
        const val ERRCODE_RESPONSE_BODY_ILLEGAL = 10001
    }

    override fun toString(): String {
        return "code=$code, message=$message"
    }
}
