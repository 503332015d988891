/*
 * Encodes and decodes a command byte followed by optional data bytes.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString

class WGPayloadPack : IPack {

    var cmd = 0
    var data: ByteArray? = null

    override fun getBuffer(): ByteArray {
        // Null data writes a 1-byte buffer that holds only the command.
        val length = data?.size ?: 0
        val buffer = ByteArray(1 + length)
        buffer[0] = cmd.and(0xFF).toByte()
        if (length > 0) {
            System.arraycopy(data, 0, buffer, 1, length)
        }
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer throws. A 1-byte buffer sets cmd and leaves data as an empty array, not
        // null.
        if (buffer.isEmpty()) {
            throw RuntimeException("buffer is empty")
        } else {
            // cmd is read unsigned, as 0–255.
            cmd = buffer[0].toInt().and(0xFF)
            val dataLength = buffer.size - 1
            data = ByteArray(dataLength)
            if (dataLength > 0) {
                System.arraycopy(buffer, 1, data, 0, dataLength)
            }
        }
    }

    override fun toString(): String {
        return "RCPack(cmd=$cmd, data=${HexString.valueOf(data)})"
    }

}
