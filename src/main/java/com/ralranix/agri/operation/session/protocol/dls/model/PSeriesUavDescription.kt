/*
 * Reads only the common 20-byte description fields for UAV devices; setBuffer leaves sn and name
 * untouched.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter

class PSeriesUavDescription : Description() {
    var sn: String? = null
    var name: String? = null
    override fun setBuffer(buffer: ByteArray) {
        // Any buffer under 20 bytes leaves every field at its previous value.
        if (buffer.isEmpty() || buffer.size < 20) {
            return
        }
        val conv = BufferConverter(buffer)
        hardwareVersion = conv.getU32().toLong()
        firmwareVersion = conv.getU32().toLong()
        deviceId = conv.getBytes(12)
    }

    override fun toString(): String {
        return "(name=$name, sn=$sn)"
    }
}
