/*
 * Builds the request that checks a task's checksum and length and, by default, closes it, and
 * parses the reply. Param writes the operation code, task index and mode, then the checksum and
 * length it expects. Result reads the same layout back, adding the result and fsResult status
 * bytes and the checksum and length the reply carries.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class FCFileCheck : FCFile() {

    class Param(var taskIndex: Int,
                var checksum: Long,
                var length: Long) : BufferSerializable {

        companion object {
            const val MODE_RESULT_ONLY = 0
            const val MODE_CLOSE_IF_CHECK_PASS = 1
        }

        /**
         * Defaults to closing when the check passes; set MODE_RESULT_ONLY before getBuffer to
         * request only the check.
         */
        var mode: Int = MODE_CLOSE_IF_CHECK_PASS

        override fun getBuffer(): ByteArray {
                // The 12 bytes are filled in call order: op code, taskIndex, mode, one skipped
                // byte, then checksum and length as U32 values (1+1+1+1+4+4).
                val converter = BufferConverter(12)
                converter.putU8(OP_CHECK_CLOSE)
                converter.putU8(taskIndex)
                converter.putU8(mode)
                converter.offset(1)
                converter.putU32(checksum)
                converter.putU32(length)
                return converter.buffer()
            }
    }

    class Result : BufferDeserializable {
        var cmd: Int = 0
        var result: Int = 0
        var fsResult: Int = 0
        var checksum: Long = 0
        var length: Long = 0

        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 8) {
                throw RuntimeException("check, invalid result buffer cloumns, ${buffer.size}")
            }
            val str = HexString.valueOf(buffer, " ")
            println(str)

            // Reads in the same order that Param writes: three single-byte fields, one skipped
            // byte, then checksum and length as U32 values.
            val converter = BufferConverter(buffer)
            cmd = converter.u8
            result = converter.u8
            fsResult = converter.u8
            converter.offset(1)
            checksum = converter.u32
            length = converter.u32
        }

        override fun toString(): String {
            return "Result(cmd=$cmd, result=$result, fsResult=$fsResult, checksum=${HexString.valueOf(checksum)}, cloumns=$length)"
        }

    }
}
