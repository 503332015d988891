/*
 * Frames one chunk of update data as a length byte followed by the bytes, so a 100-byte chunk
 * yields 101 bytes.
 */
package com.ralranix.agri.operation.session.protocol.boot.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class UpdatePackage {
    class Param(val data: ByteArray) : BufferSerializable {
        override fun getBuffer(): ByteArray {
                val converter = BufferConverter(data.size + 1)
                return converter.putU8(data.size).putBytes(data).buffer()
            }
    }
}
