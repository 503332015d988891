/*
 * Carries a business status code from a failed API result along with its message.
 */
package com.ralranix.member.net.exception

class RequestException(val code: Int, message: String) : RuntimeException(message) {
    override fun toString(): String {
        return "RequestException(code=$code, msg='$message')"
    }
}
