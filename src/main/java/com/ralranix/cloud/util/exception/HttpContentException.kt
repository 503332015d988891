/*
 * An exception carrying a numeric code, set by every constructor and not writable from outside,
 * next to the usual message and cause.
 */
package com.ralranix.cloud.util.exception

open class HttpContentException : Exception {
    constructor(code: Int) : super() {
        this.code = code
    }
    constructor(code: Int,cause: Throwable?) : super(cause){
        this.code = code
    }
    constructor(code: Int,message: String?, cause: Throwable?) : super(message, cause){
        this.code = code
    }
    constructor(code: Int,message: String) : super(message){
        this.code = code
    }
    var code: Int
        private set
    companion object {
        const val ERR_CONTENT_EMPTY = 2001
        const val ERR_JSON_FORMAT = 2002
    }

    /**
     * Shows code and message together; a missing message prints as null.
     */
    override fun toString(): String {
        return "code=$code, message=$message"
    }
}
