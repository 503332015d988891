/*
 * Builds the nine-byte update-check request: a one-byte target type, then firmware size and
 * software version as unsigned 32-bit values, written in that order.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class CheckUpdate {

    class Param(val type: Int, val firmwareSize: Long, val softwareVersion: Long) :
        BufferSerializable {

        override fun getBuffer(): ByteArray {
            return BufferConverter(1 + 4 + 4).apply {
                putU8(type) //Type
                putU32(firmwareSize) //Size
                putU32(softwareVersion) //Software Version
            }.buffer()
        }

        companion object {
            /**
             * Target type codes, written as the leading byte of the request.
             */
            const val TYPE_RC = 1
            const val TYPE_DLS = 2
            const val TYPE_KEY = 6
        }
    }
}
