/*
 * Rejects byte buffers shorter than a required size by throwing RuntimeException.
 */
package com.ralranix.agri.operation.session.util

object BufferUtils {
    fun check(buffer: ByteArray, size: Int) {
        if (buffer.size < size) throw RuntimeException("Invalid Size, expect $size, but ${buffer.size}")
    }
}
