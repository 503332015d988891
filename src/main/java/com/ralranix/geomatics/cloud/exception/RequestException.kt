/*
 * Unchecked exception with a numeric code that ExceptionHandle matches against ErrorCode.Request
 * values.
 */
package com.ralranix.geomatics.cloud.exception

class RequestException(val code: Int, message: String) : RuntimeException(message) {
    override fun toString(): String {
        return "RequestException(code=$code, msg='$message')"
    }
}
