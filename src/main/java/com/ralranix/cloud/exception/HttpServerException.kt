package com.ralranix.cloud.exception

import java.io.IOException

/**
 * A non-2xx HTTP status from a cloud server. An IOException, so interceptors can throw it through
 * OkHttp's call chain.
 */
class HttpServerException(val code: Int, message: String) : IOException("httpCode: $code, message: $message")
