package com.ralranix.geomatics.cloud.header

/**
 * A header name and value pair, read by AddHeaderInterceptor for each request.
 */
interface IHeader {

    /**
     * header name
     */
    fun name(): String

    /**
     * header value
     */
    fun value(): String
}
