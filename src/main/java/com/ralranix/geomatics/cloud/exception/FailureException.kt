/*
 * Exception carrying a message and a numeric code, which default to an empty string and 0.
 */
package com.ralranix.geomatics.cloud.exception

class FailureException(val msg: String = "", val code: Int = 0) : Exception(msg)
