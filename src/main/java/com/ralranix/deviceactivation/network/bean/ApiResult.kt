/*
 * Generic over the payload type, so each service method names T; callers must null-check data even
 * when status is 200.
 */
package com.ralranix.deviceactivation.network.bean

/**
 * The envelope every service answers with: status 200 means success, message carries the server
 * text and data the payload, which may be absent.
 */
class ApiResult<T> {
    var status: Int = 0
    var message: String = ""
    var data: T? = null

    override fun toString(): String {
        return "ApiResult(status=$status, message='$message', data=$data)"
    }
}
