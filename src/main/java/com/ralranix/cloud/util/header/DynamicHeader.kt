package com.ralranix.cloud.util.header

/**
 * 用来动态获取header的值
 */
class DynamicHeader(headerName: String, private val callback: ValueCallback?) :
    BaseHeader(name = headerName, value = callback?.onValueCreated() ?: "") {

    interface ValueCallback {
        fun onValueCreated(): String
    }
}
