/*
 * Defines the request and reply bodies for sending one chunk of an update package. Param writes
 * the chunk's index and the total chunk count as 16-bit values ahead of the raw chunk bytes.
 * Result reads the same two counters back, plus a one-byte status that callers compare with FAIL,
 * OK or RETRY.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.BufferUtils

class SendUpdatePack {

    class Param(val packageIndex: Int, val totalPackage: Int, val data: ByteArray) : BufferSerializable {

        override fun getBuffer(): ByteArray {
            // Four header bytes come before the chunk, so index 3 of 10 with 100 data bytes gives
            // a 104-byte buffer.
            return BufferConverter(4 + data.size)
                    .putU16(packageIndex)
                    .putU16(totalPackage)
                    .putBytes(data)
                    .buffer()
        }

    }

    class Result : BufferDeserializable {

        companion object {

            const val FAIL = 0x00
            const val OK = 0x01
            const val RETRY = 0x02

        }

        var packageIndex = 0
        var totalPackage = 0
        var result = 0

        override fun setBuffer(buffer: ByteArray) {
            // Five bytes are read below: two 16-bit counters and then the status byte.
            BufferUtils.check(buffer, 5)
            val converter = BufferConverter(buffer)
            packageIndex = converter.u16
            totalPackage = converter.u16
            result = converter.u8.and(0xFF)
        }

        override fun toString(): String {
            return "(packageIndex=$packageIndex, totalPackage=$totalPackage, result=$result)"
        }

    }

}
