/*
 * Implements IHeader by returning the constructor's name and value unchanged on every call.
 */
package com.ralranix.deviceactivation.network.header

/**
 * A header whose name and value are fixed when it is built.
 */
open class StaticHeader(private val name: String, private val value: String) : IHeader {
    override fun name(): String = name

    override fun value(): String = value
}
