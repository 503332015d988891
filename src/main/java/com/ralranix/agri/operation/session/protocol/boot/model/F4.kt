/*
 * Decodes a boot reply into a public status value taken from its first byte, after rejecting an
 * empty buffer and printing a hex dump.
 */
package com.ralranix.agri.operation.session.protocol.boot.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class F4 {
    class Result : BufferDeserializable {
        var status = 0
        override fun setBuffer(buffer: ByteArray) {
            if (buffer.isEmpty()) throw RuntimeException("check, invalid result buffer cloumns, " + buffer.size)
            println(HexString.valueOf(buffer, " "))
            val converter = BufferConverter(buffer)
            // Status stays 0 until setBuffer runs, and callers read it directly.
            status = converter.u8.toInt()
        }
    }
}
