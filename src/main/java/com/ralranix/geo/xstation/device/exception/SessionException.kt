/*
 * An exception that carries a numeric status code alongside its message.
 */
package com.ralranix.geo.xstation.device.exception

open class SessionException(val statusCode: Int, message: String) : Exception(message)
