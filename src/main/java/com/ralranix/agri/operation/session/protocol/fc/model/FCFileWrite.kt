/*
 * Encodes a file-write request as a 12-byte header plus payload, and decodes the reply. The
 * reply's size alone decides whether it carries only three status bytes or also a saved length and
 * a sync address. Param and Result share no state.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class FCFileWrite : FCFile() {

    // 写文件参数封装
    class Param(
        var taskIndex: Int = 0,
        var address: Long = 0,
        var length: Int = 0,
        var data: ByteArray? = null
    ) : BufferSerializable {

        var type = TYPE_NORMAL

        /**
         * The header is laid out as op code, task index, one reserved byte, type, a 2-byte length,
         * two skipped bytes and a 4-byte address, with the payload starting at byte 12. length
         * sets both the header field and the buffer size, so it should equal data's size; for
         * example, length 256 gives a 268-byte buffer.
         */
        override fun getBuffer(): ByteArray {

            val len = 1/*opCode0*/ + 1 /*taskNumber*/ + 1 /*reserved*/ + 1/*type*/ + 2 /*data0Len*/ + 2 /*avi*/ + 4/*data0Address*/ + length/*data0*/

            return BufferConverter(len).run {
                putU8(OP_WRITE)
                putU8(taskIndex)
                offset(1)
                putU8(type)
                putU16(length)
                offset(2)
                putU32(address)
                data?.let { putBytes(it) }
                buffer()
            }
        }

        companion object {
            const val TYPE_NORMAL = 0
            const val TYPE_FLUSH = 1
        }
    }


    // 写文件返回封装
    class Result : BufferDeserializable {

        var cmd = 0
        var result = 0
        var fsResult = 0
        var saveLength = 0

        var syncAddress = 0L


        /**
         * A reply under 4 bytes throws. A reply of 4 to 11 bytes fills only cmd, result and
         * fsResult, and leaves saveLength and syncAddress as they were. A reply of 12 or more
         * bytes also reads saveLength from bytes 4-5 and syncAddress from bytes 8-11, skipping
         * bytes 3 and 6-7.
         */
        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 4) {
                throw RuntimeException("write, invalid result buffer cloumns, ${buffer.size}")
            }

            val converter = BufferConverter(buffer)
            when {
                buffer.size < 12 -> {
                    cmd = converter.getU8().toInt()
                    result = converter.getU8().toInt()
                    fsResult = converter.getU8().toInt()
                }
                // 长度不小于12时，还包含已保存长度和同步地址
                else -> {
                    cmd = converter.getU8().toInt()//1
                    result = converter.getU8().toInt()//1
                    fsResult = converter.getU8().toInt()//1
                    converter.offset(1)
                    saveLength = converter.getU16()//2
                    converter.offset(2)
                    syncAddress = converter.getU32()//4
                }
            }
        }

        override fun toString(): String {
            return "Result(cmd=$cmd, result=$result, fsResult=$fsResult, saveLength=$saveLength, syncAddress=$syncAddress)"
        }
    }
}
