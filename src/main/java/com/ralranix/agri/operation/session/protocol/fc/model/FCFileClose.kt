/*
 * Builds the request that closes a task and parses its reply. Param carries only the op code and
 * task index in a 4-byte frame. Result accepts any reply of at least 4 bytes and keeps its first
 * three bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class FCFileClose : FCFile() {
    class Param(var taskIndex: Int) : BufferSerializable {
        var checksum: Long = 0L
        var length: Long = 0L

        override fun getBuffer(): ByteArray {
                // Layout: OP_CLOSE, then taskIndex, then two skipped bytes to fill the 4-byte
                // frame.
                val converter = BufferConverter(4)
                converter.putU8(OP_CLOSE)
                converter.putU8(taskIndex)
                converter.offset(2) // padding
                return converter.buffer()
            }
    }

    class Result : BufferDeserializable {
        var cmd: Int = 0
        var result: Int = 0
        var fsResult: Int = 0

        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 4) {
                throw RuntimeException("close, invalid result buffer cloumns: ${buffer.size}")
            }
            // The fourth byte is never read, and cmd is stored without being compared to OP_CLOSE.
            val converter = BufferConverter(buffer)
            cmd = converter.u8
            result = converter.u8
            fsResult = converter.u8
        }

        override fun toString(): String {
            return "Result(cmd=$cmd, result=$result, fsResult=$fsResult)"
        }
    }
}
