/*
 * ApiException subtype whose toString prints only its code and message, without the class name.
 */
package com.ralranix.cloud.gis.exception

import com.ralranix.cloud.exception.ApiException

open class XGisApiException(code: Int, message: String): ApiException(code, message) {
    override fun toString(): String {
        return "code=$code, message=$message"
    }
}
