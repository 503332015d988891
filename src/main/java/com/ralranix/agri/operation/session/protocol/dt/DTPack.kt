/*
 * Base for the frame types, with the prefix bytes that start each frame and shared helpers.
 * checksum gives the low byte of the unsigned sum, used by DTMessagePack.getBuffer when building
 * frames. isValidPrefix accepts the four non-zero prefixes, and toHexString formats bytes for
 * logging.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.core.IPack

abstract class DTPack : IPack {
    companion object {
        const val PREFIX_NONE = 0x00
        const val PREFIX_MESSAGE = 0x80
        const val PREFIX_READ = 0x82
        const val PREFIX_UNKNOWN = 0x83
        const val PREFIX_WRITE = 0x81

        fun checksum(buffer: ByteArray, offset: Int, length: Int): Int {
            var sum = 0
            // Example: bytes 0x80 and 0x90 sum to 0x110, so the result is 0x10.
            for (i in offset until offset + length) {
                sum += buffer[i].toInt() and 0xff
            }
            return (sum and 0xff)
        }

        fun toHexString(buffer: ByteArray?): String? {
            if (buffer == null) {
                return null
            }
            val data = buffer
            val sb = StringBuilder()
            val length = data.size
            for (i in 0 until length) {
                // Masks with 255 so negative bytes print as two hex digits, e.g. -1 as ff.
                val hex = Integer.toHexString(data[i].toInt() and 255)
                if (hex.length < 2) {
                    sb.append("0")
                    sb.append(hex)
                } else {
                    sb.append(hex)
                }
                // Puts a space only between bytes, so {0x0a, 0xff} gives "0a ff" and an empty
                // array gives "".
                if (i < buffer.size - 1) {
                    sb.append(' ')
                }
            }
            return sb.toString()
        }

        fun isValidPrefix(b: Int): Boolean {
            // Masking first lets a signed byte such as -128 match 0x80.
            return when (b and 0xff) {
                PREFIX_MESSAGE, PREFIX_READ, PREFIX_UNKNOWN, PREFIX_WRITE -> true
                else -> false
            }
        }
    }

    /**
     * Stays PREFIX_NONE unless a subclass overrides it.
     */
    open var prefix: Int = PREFIX_NONE
}
