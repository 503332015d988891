/*
 * Turns a cloud API result into an exception when it is null or its status differs from the
 * expected one.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.geomatics.cloud.exception.CloudApiException
import com.ralranix.geomatics.cloud.model.cloud.ApiResult

object ServiceUtil {

    fun checkApiResult(result: ApiResult<*>?, expectStatus: Int) {
        if (result == null) {
            throw NullPointerException("ApiResult == null")
        }
        // The thrown exception carries the actual status and the server message so callers can
        // report them.
        if (result.status != expectStatus) {
            throw CloudApiException(result.status, result.message)
        }
    }
}
