package com.ralranix.geomatics.cloud.model.cloud

/**
 * Envelope of the cloud replies: status, message and the payload. Which status means success
 * depends on the service (200 on the account services, 0 on the data-share ones).
 */
class ApiResult<T> {
    var status: Int = 0
    var message: String? = null
    var data: T? = null

    override fun toString(): String {
        return "ApiResult(status=$status, message=$message, data=$data)"
    }
}
