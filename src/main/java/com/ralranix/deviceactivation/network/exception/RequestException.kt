/*
 * Runtime exception that carries a numeric code; toString shows both, e.g.
 * RequestException(code=2001, msg='No Response Body').
 */
package com.ralranix.deviceactivation.network.exception

/**
 * @className: RequestException
 */
class RequestException(val code: Int, message: String) : RuntimeException(message) {
    override fun toString(): String {
        return "RequestException(code=$code, msg='$message')"
    }
}
