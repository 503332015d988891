/*
 * Header whose value is requested from the callback on each value() call, so each request can
 * carry a freshly built value.
 */
package com.ralranix.geomatics.cloud.header

class DynamicHeader(private val name: String, private val callback: ValueCallback?) : IHeader {

    override fun name(): String = name

    /**
     * A null callback, or a callback that returns null, gives an empty string instead of failing.
     */
    override fun value(): String =
            callback?.onValueCreated() ?: ""

    override fun toString(): String = "${name()}: ${value()}"

    interface ValueCallback {
        /**
         * create a header value dynamicly
         */
        fun onValueCreated(): String?
    }
}
