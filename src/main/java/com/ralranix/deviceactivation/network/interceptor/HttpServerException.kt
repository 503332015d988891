/*
 * IOException that carries a status code plus the server's error code and message, so it can be
 * thrown through OkHttp interceptors.
 */
package com.ralranix.deviceactivation.network.interceptor

import java.io.IOException

class HttpServerException(
	val httpCode: Int,
	var errorCode: String = "",
	var errorMsg: String,
) : IOException(errorMsg)
