/*
 * Name and value pair that AddHeaderInterceptor adds to every outgoing request.
 */
package com.ralranix.deviceactivation.network.header

public interface IHeader {
    fun name(): String

    fun value(): String
}
