package com.ralranix.member.net.header

/**
 * A header whose name and value are fixed when it is made.
 */
open class StaticHeader(private val name: String, private val value: String) : IHeader {

    override fun name(): String = name

    override fun value(): String = value

    override fun toString(): String = "${name()}: ${value()}"
}
