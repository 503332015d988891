package com.ralranix.cloud.util.header

/**
 * 用来动态获取header的值
 */
class DynamicHeader(headerName: String, private val callback: ValueCallback?) :
    BaseHeader(name = headerName, value = "") {

    /**
     * Asked of the callback each time, so every request sends the current value.
     */
    override val value: String
        get() = callback?.onValueCreated() ?: ""

    interface ValueCallback {
        fun onValueCreated(): String
    }
}
