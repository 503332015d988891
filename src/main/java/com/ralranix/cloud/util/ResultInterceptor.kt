/*
 * Lets callers check each parsed response, and by default it rejects a null result with
 * ApiException code 2001.
 */
package com.ralranix.cloud.util

import com.ralranix.cloud.exception.ApiException

interface ResultInterceptor {
    fun interceptor(result: Any?) {
        if (result == null) {
            throw ApiException(2001, "No Response Body")
        }
    }
}
