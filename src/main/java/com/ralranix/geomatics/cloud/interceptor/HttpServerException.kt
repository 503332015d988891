/*
 * IOException that carries the HTTP status, with a message built from the status code and reason
 * phrase.
 */
package com.ralranix.geomatics.cloud.interceptor

import java.io.IOException

class HttpServerException(val httpCode: Int, message: String) :
        IOException("httpCode: $httpCode, message: $message")
