/*
 * Groups the calibration exchange. Config serializes four measured values as 16-bit words into an
 * 8-byte request. Status decodes a signed one-byte state that matches the STATUS_ codes, and
 * CHECK_TIMES sits alongside them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadCalibration {
    class Config( val actual: IntArray ): BufferSerializable {
        override fun getBuffer(): ByteArray {
            val writer = BufferConverter(8)
            // With any array length other than four, nothing is written and the 8-byte buffer is
            // returned as allocated.
            if ( actual.size == 4 ) {
                for ( i in 0..3 ) {
                    writer.putU16( actual[i] )
                }
            }
            return writer.buffer()
        }
    }

    class Status: BufferDeserializable {
        var status = 0
        override fun setBuffer(buffer: ByteArray) {
            BufferConverter(buffer).let {
                status = it.s8
            }
        }
    }

    companion object {
        const val CHECK_TIMES = 4
        const val STATUS_READY = 0
        const val STATUS_CALIBRATING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILURE = 3
        const val STATUS_FAILURE_EMPTY = 4
    }
}
