/*
 * Exception for firmware API failures whose code is either a response status code or the local
 * code for a body of the wrong type.
 */
package com.ralranix.cloud.firmware.exception

import com.ralranix.cloud.exception.ApiException

class FirmwareApiException(code: Int, message: String) : ApiException(code, message) {

    companion object {
        const val ERRCODE_RESPONSE_BODY_ILLEGAL = 10001
    }

    override fun toString(): String {
        return "code=$code, message=$message"
    }

}
