/*
 * Exception for CVS API failures whose toString prints only the code and the message.
 */
package com.ralranix.cloud.firmware.exception

import com.ralranix.cloud.exception.ApiException

class CVSApiException(code: Int, message: String) : ApiException(code, message) {
    override fun toString(): String {
        return "code=$code, message=$message"
    }
}
