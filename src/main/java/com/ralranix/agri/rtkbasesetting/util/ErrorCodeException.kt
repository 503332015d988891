/*
 * Exception that carries an integer error code, passing any message and cause on to Exception's
 * matching constructor.
 */
package com.ralranix.agri.rtkbasesetting.util

class ErrorCodeException : Exception {
    val errorCode: Int

    constructor(errorCode: Int) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String) : super(message) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String, cause: Throwable) : super(message, cause) {
        this.errorCode = errorCode
    }
}
