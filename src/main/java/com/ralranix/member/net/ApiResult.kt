package com.ralranix.member.net

/**
 * The envelope of the member services' replies: status (200 on success; CustomGsonConverterFactory
 * turns 0 and 300 and above into a RequestException), the server's message and the payload, which
 * may be absent.
 */
class ApiResult<T> {
    var status: Int = 0
    var message: String? = null
    var data: T? = null

    override fun toString(): String {
        return "ApiResult(status=$status, message=$message, data=$data)"
    }
}
