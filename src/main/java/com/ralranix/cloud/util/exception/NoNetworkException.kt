/*
 * A network-unavailable variant of XAHttpException that passes code and message through unchanged.
 */
package com.ralranix.cloud.util.exception

open class NoNetworkException(code: Int, message: String?) : XAHttpException(code, message) {
}
