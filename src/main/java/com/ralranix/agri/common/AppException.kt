/*
 * Exception that carries an integer error code alongside an optional message and cause.
 */
package com.ralranix.agri.common

class AppException : Exception {

    /**
     * Every constructor sets this, so callers can branch on it.
     */
    val errorCode: Int

    constructor(errorCode: Int) : super() {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String):super(message){
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String, cause: Throwable):super(message,cause){
        this.errorCode = errorCode
    }
}
