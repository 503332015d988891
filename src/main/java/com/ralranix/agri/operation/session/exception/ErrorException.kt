/*
 * IOException that carries a numeric errorCode, with constructors for a code alone, or a code with
 * a message, a cause, or both.
 */
package com.ralranix.agri.operation.session.exception

import java.io.IOException

/**
 * 一条指令业务时间处理出现错误
 */
class ErrorException : IOException {

    /**
     * With only a code, the message is built from it, for example code 7 gives "ErrorCode=7".
     */
    constructor(errorCode: Int) : super("ErrorCode=$errorCode"){
        this.errorCode=errorCode
    }

    val errorCode: Int

    constructor(errorCode: Int, message: String) : super(message) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String, cause: Throwable) : super(message, cause) {
        this.errorCode = errorCode
    }


    constructor(errorCode: Int, cause: Throwable) : super(cause) {
        this.errorCode = errorCode
    }

    /**
     * For code 7 with no explicit message this prints "Error(message=ErrorCode=7, error_code=7)".
     */
    override fun toString(): String {
        return "Error(message=$message, error_code=$errorCode)"
    }
}
