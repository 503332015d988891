package com.ralranix.cloud.agri.exception

/**
 * Auth Api Exception
 *
 * @property code
 */
class AuthApiException2(val code: Int, message: String) : RuntimeException(message) {
    /**
     * These codes repeat those in AuthApiException, but this class extends RuntimeException
     * directly, so a catch for ApiException does not catch it.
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
