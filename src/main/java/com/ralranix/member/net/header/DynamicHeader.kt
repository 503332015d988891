/*
 * A header whose value is asked from the callback on each value() call; a missing callback or a
 * null result gives an empty string.
 */
package com.ralranix.member.net.header

/**
 * Header，动态生成
 * callback.onValueCreated
 */
class DynamicHeader(private val name: String, private val callback: ValueCallback?) : IHeader {
    override fun name(): String {
        return name
    }

    override fun value(): String {
        return callback?.onValueCreated() ?: ""
    }

    override fun toString(): String {
        return "${name()}: ${value()}"
    }

    interface ValueCallback {
        fun onValueCreated(): String?
    }
}
