/*
 * Lays out the payload inside an RC frame as one command byte followed by argument bytes.
 * getBuffer writes cmd and then data, and setBuffer splits a buffer back into the two. A one-byte
 * buffer yields an empty data array, not null.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString

class RCPayloadPack : IPack {

    var cmd: Int = 0

    var data: ByteArray? = null

    override fun getBuffer(): ByteArray {
        val length = data?.size ?: 0
        val buffer = ByteArray(1 + length)
        // Only the low 8 bits of cmd are kept; for example, 0x141 is written as 0x41.
        buffer[0] = (cmd and 0xff).toByte()
        if (length > 0) {
            System.arraycopy(data, 0, buffer, 1, length)
        }
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) throw RuntimeException("buffer is empty")
        this.cmd = buffer[0].toInt() and 0xff
        this.data = ByteArray(buffer.size - 1)
        if (data!!.isNotEmpty()) System.arraycopy(buffer, 1, data, 0, data!!.size)
    }

    override fun toString(): String {
        return "RCPack(cmd=$cmd, data=${HexString.valueOf(data)})"
    }
}
