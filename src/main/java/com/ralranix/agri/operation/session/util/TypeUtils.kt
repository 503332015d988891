/*
 * Guards an array argument and returns the same array when it has at least one element, so the
 * call can sit inline.
 */
package com.ralranix.agri.operation.session.util

object TypeUtils {
    /** Throws IllegalArgumentException(message) when array is null or empty; else gives it back. */
    @JvmStatic
    fun <T> checkNotNull(array: Array<T>?, message: String): Array<T> {
        if (array == null || array.isEmpty()) throw IllegalArgumentException(message)
        return array
    }
}
