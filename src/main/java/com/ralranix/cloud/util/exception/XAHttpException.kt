/*
 * Defines an HTTP exception holding a numeric code and message, plus code constants in the 1000s
 * for connection, timeout, host, TLS and JSON failures.
 */
package com.ralranix.cloud.util.exception

/**
 * 自定义http异常
 */
open class XAHttpException(val code: Int, message: String?) : Exception(message) {
    companion object {
        const val HTTP_ERROR_NET_NOT_CONNECTED = 1001
        const val HTTP_ERROR_SOCKET_TIME_OUT = 1002
        const val HTTP_ERROR_UNKNOWN_HOST = 1003
        const val HTTP_ERROR = 1000
        const val HTTP_ERROR_SSL = 1004
        const val HTTP_ERROR_SSLHandshake = 1005
        const val HTTP_ERROR_CONNECT = 1006
        const val HTTP_ERROR_JSON = 1007
        const val HTTP_ERROR_JsonParse = 1007
    }

    /**
     * Includes the code, which Exception's default text leaves out.
     */
    override fun toString(): String {
        return "code=$code, message=$message"
    }
}
