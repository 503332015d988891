/*
 * Runtime exception carrying a numeric status code, with an optional cause attached through
 * initCause.
 */
package com.ralranix.agri.rtkbasesetting.util

class SessionException : RuntimeException {

    val statusCode: Int

    constructor(statusCode: Int, message: String) : super(message) {
        this.statusCode = statusCode
    }

    constructor(statusCode: Int, message: String, exception: Throwable) : this(statusCode, message) {
        this.initCause(exception)
    }
}
