/*
 * Checks each parsed response after the inherited default check runs: anything that is not an
 * RtkApiResult throws the body-illegal error.
 */
package com.ralranix.cloud.rtk.interceptor

import com.ralranix.cloud.rtk.exception.RTKApiException
import com.ralranix.cloud.rtk.model.RtkApiResult
import com.ralranix.cloud.util.ResultInterceptor

internal class RtkApiResultInterceptor : ResultInterceptor {


    override fun interceptor(result: Any?) {
        super.interceptor(result)
        if (result is RtkApiResult<*>) {
            // A well-formed result with null data throws code 1001 instead.
            if (result.data == null) {
                throw RTKApiException(1001,"Base not found")
            }
        } else {
            throw RTKApiException(RTKApiException.ERRCODE_RESPONSE_BODY_ILLEGAL, "Response Body Illegal")
        }
    }
}
