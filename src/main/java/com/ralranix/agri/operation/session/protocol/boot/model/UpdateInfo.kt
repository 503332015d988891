/*
 * Serializes the update announcement as a fixed 6-byte buffer: size as a 4-byte field, then
 * totalPackages as a 2-byte field.
 */
package com.ralranix.agri.operation.session.protocol.boot.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class UpdateInfo {
    class Param(var size: Long, var totalPackages: Int) : BufferSerializable {
        override fun getBuffer(): ByteArray {
                val converter = BufferConverter(6)
                return converter.putU32(size).putU16(totalPackages).buffer()
            }
    }
}
