/*
 * Defines the RTK API error type, which takes its code and message from ApiException, prints them
 * as "code=…, message=…" and adds a body-illegal code constant.
 */
package com.ralranix.cloud.rtk.exception

import com.ralranix.cloud.exception.ApiException

class RTKApiException(code: Int, message: String) : ApiException(code, message) {

    override fun toString(): String {
        return "code=$code, message=$message"
    }

    companion object {
        /**
         * 应答Body非法（解析失败或者无已定义内容）
         */
        const val ERRCODE_RESPONSE_BODY_ILLEGAL: Int = 10001
    }
}
