/*
 * Defines a runtime exception that carries an integer error code alongside the usual message and
 * cause; errorCode stays 0 when it is built from a message alone.
 */
package com.ralranix.nofly

class NoFlyException : RuntimeException {

    var errorCode = 0

    constructor(errorCode: Int) : super() {
        this.errorCode = errorCode
    }

    constructor(message: String) : super(message)
    constructor(errorCode: Int, message: String) : super(message) {
        this.errorCode = errorCode
    }
    constructor(errorCode: Int,message: String, cause: Throwable) : super(message, cause) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int,cause: Throwable) : super(cause) {
        this.errorCode = errorCode

    }
}
