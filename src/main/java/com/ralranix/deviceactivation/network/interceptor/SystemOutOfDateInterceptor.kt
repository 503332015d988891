/*
 * Fails a call with an IOException when the response's Date header differs from the device clock
 * by more than timeout milliseconds; responses without a parsable Date header pass.
 */
package com.ralranix.deviceactivation.network.interceptor

import java.io.IOException
import java.util.Date
import kotlin.math.abs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The default of 300 * 1000 ms is five minutes.
 */
class SystemOutOfDateInterceptor(val timeout: Long = 300 * 1000L) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val response = chain.proceed(chain.request())
		val serverDate = response.headers.getDate("Date")
		serverDate?.let {
			// The difference is absolute, so a device clock that is ahead or behind counts the
			// same; for example, 400000 ms apart exceeds the 300000 default.
			val deltaTimeDiff = abs(Date().time - serverDate.time)
			if (deltaTimeDiff > timeout) {
				throw IOException("system out of date")
			}
		}
		return response
	}
}
