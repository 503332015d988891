package com.ralranix.cloud.util.header

/**
 * One HTTP header (name and value) that HeaderInterceptor adds to every request of a service.
 */
open class BaseHeader(val name: String, open val value: String) {
    override fun toString(): String = "$name: $value"
}
