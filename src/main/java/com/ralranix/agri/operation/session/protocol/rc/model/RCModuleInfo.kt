/*
 * Parses a list of module version records of nine bytes each: a one-byte type, then the hardware
 * and software versions as unsigned 32-bit values. Records are appended in buffer order.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCModuleInfo : BufferDeserializable {
    var list = ArrayList<RCModule>()

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            // Only whole records are read: a 20-byte buffer yields two records and leaves the last
            // two bytes unread.
            val len = buffer.size / 9
            // Returning before clear keeps the previous list when fewer than nine bytes arrive.
            if (len == 0) return
            list.clear()
            (0 until len).forEach {
                RCModule().apply {
                    type = getU8()
                    hardwareVersion = getU32()
                    softwareVersion = getU32()
                }.let {
                    list.add(it)
                }
            }
        }
    }

    override fun toString(): String {
        return "RCModuleInfo(list=$list)"
    }

    class RCModule {
        var type: Int = 0
        var hardwareVersion: Long = 0
        var softwareVersion: Long = 0

        companion object {
            const val TYPE_RC = 1
            const val TYPE_XLINK = 2
            const val TYPE_VOICE = 3
            const val TYPE_BT = 4
            const val TYPE_GPS = 5
            const val TYPE_KEY = 6
        }

        override fun toString(): String {
            return "RCModule(type=$type, hardwareVersion=$hardwareVersion, softwareVersion=$softwareVersion)"
        }
    }
}
