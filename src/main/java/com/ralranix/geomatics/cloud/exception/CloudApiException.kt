/*
 * An unchecked exception that carries the reply status in code beside the message, and toString
 * prints both.
 */
package com.ralranix.geomatics.cloud.exception

/**
 * A cloud reply whose status is not the one the caller expects; code is that status.
 */
class CloudApiException(val code: Int, message: String?) : RuntimeException(message) {
    override fun toString(): String {
        return "CloudApiException(code=$code, msg='$message')"
    }
}
