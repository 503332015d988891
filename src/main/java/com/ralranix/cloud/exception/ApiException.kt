package com.ralranix.cloud.exception

/**
 * An error reported by a cloud API in its reply body (or by the client while reading it), with
 * the API's status code.
 */
open class ApiException(val code: Int, override val message: String) : RuntimeException(message)
