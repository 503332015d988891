/*
 * Builds the request that reads a block from an open task and parses the reply that carries the
 * data. Param sends the task index, the byte count and the start address in 8 bytes. Result checks
 * for a 12-byte header, requires the declared length to equal the bytes that follow it, and copies
 * those bytes into data. Every reply is logged as hex at warning level.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import android.util.Log
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import java.util.Arrays

class FCFileRead : FCFile() {

    class Param(var taskIndex: Int,
                var address: Long,
                var length: Int) : BufferSerializable {

        /**
         * Layout: OP_READ, taskIndex, length as U16 (at most 65535), and address as U32, for
         * 1+1+2+4 = 8 bytes.
         */
        override fun getBuffer(): ByteArray {
                val converter = BufferConverter(8)
                converter.putU8(OP_READ)
                converter.putU8(taskIndex)
                converter.putU16(length)
                converter.putU32(address)
                return converter.buffer()
            }

    }

    class Result : BufferDeserializable {
        var cmd: Int = 0
        var result: Int = 0 // 成功 0
        var fsResult: Int = 0 // 没有问题 0
        var length: Int = 0
        var address: Long = 0
        var data: ByteArray = ByteArray(0)

        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 12) {
                throw RuntimeException("read, invalid result buffer cloumns, ${buffer.size}")
            }
            Log.w("FCFileRead", HexString.valueOf(buffer))
            // The header is cmd, result, fsResult, one padding byte, U16 length, two padding bytes
            // and U32 address, 12 bytes in all.
            val converter = BufferConverter(buffer)

            if (buffer.size < 12) {
                cmd = converter.u8
                result = converter.u8
                fsResult = converter.u8
            } else {
                cmd = converter.u8
                result = converter.u8
                fsResult = converter.u8
                converter.offset(1) // padding
                length = converter.u16
                converter.offset(2) // padding
                address = converter.u32
                // For example, a 140-byte reply that declares length 128 passes (140 - 12 = 128),
                // and data receives those 128 bytes. The same reply declaring length 100 throws. A
                // length of 0 leaves data as the empty array.
                val available = buffer.size - 12
                if (length != available) {
                    throw RuntimeException("read, invalid cloumns, expect=$length, actual=$available")
                }
                if (length > 0) {
                    data = converter.getBytes(length)
                }
            }

        }

        override fun toString(): String {
            return "Result(cmd=$cmd, result=$result, fsResult=$fsResult, cloumns=$length, address=$address, data=${Arrays.toString(data)})"
        }
    }
}
