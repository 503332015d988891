/*
 * Default check that throws RequestException with code 2001 when a result is null; any other value
 * passes.
 */
package com.ralranix.deviceactivation.network.interceptor

import com.ralranix.deviceactivation.network.exception.RequestException

interface ResultInterceptor {

	fun interceptor(result: Any?) {
		if (result == null) {
            throw RequestException(2001, "No Response Body")
        }
	}
}
