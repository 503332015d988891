/*
 * Parses a one-byte boot reply. setBuffer rejects an empty buffer, prints a hex dump to standard
 * output, and stores the first byte read by BufferConverter, which isSuccess then checks.
 */
package com.ralranix.agri.operation.session.protocol.boot.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class F1 {
    class Result : BufferDeserializable {
        private var result = 0
        override fun setBuffer(buffer: ByteArray) {
            if (buffer.isEmpty()) throw RuntimeException("check, invalid result buffer cloumns, " + buffer.size)
            println(HexString.valueOf(buffer, " "))
            val converter = BufferConverter(buffer)
            result = converter.u8.toInt()
        }

        fun isSuccess(): Boolean {
            // Zero counts as failure and any positive value as success.
            return result > 0
        }
    }
}
