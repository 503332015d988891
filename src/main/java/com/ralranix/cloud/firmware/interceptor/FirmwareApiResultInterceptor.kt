/*
 * Checks a firmware API result after the shared interceptor checks have run. It throws
 * FirmwareApiException for anything that is not a FirmwareBean, or whose StatusCode is not 200.
 */
package com.ralranix.cloud.firmware.interceptor

import com.ralranix.cloud.firmware.exception.FirmwareApiException
import com.ralranix.cloud.firmware.model.FirmwareBean
import com.ralranix.cloud.util.ResultInterceptor

class FirmwareApiResultInterceptor : ResultInterceptor {

    override fun interceptor(result: Any?) {
        super.interceptor(result)
        // A null result also fails this check and raises code 10001.
        if (result !is FirmwareBean) {
            throw FirmwareApiException(FirmwareApiException.ERRCODE_RESPONSE_BODY_ILLEGAL, "Response Body Illegal")
        }
        // For example, StatusCode 404 is thrown with code 404, and a bean that was never filled in
        // is thrown with code -1.
        if (result.StatusCode != 200) {
            throw FirmwareApiException(result.StatusCode, "Request firmware info fail, status code: ${result.StatusCode}")
        }
    }
}
