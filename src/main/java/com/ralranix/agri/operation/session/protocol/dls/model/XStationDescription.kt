/*
 * Decodes the X-Station description in two optional steps: the common fields, then the serial
 * bytes and their length.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter

class XStationDescription : Description() {
    var sn: ByteArray = ByteArray(16)
    var snLength: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // Below 20 bytes nothing is read.
        if (buffer.size < 20) {
            return
        }
        val conv = BufferConverter(buffer)
        hardwareVersion = conv.getU32().toLong()
        firmwareVersion = conv.getU32().toLong()
        deviceId = conv.getBytes(12)
        // The serial part needs 16 + 1 more bytes (37 total); between 20 and 36 bytes only the
        // common fields are updated.
        if (buffer.size < 37) {
            return
        }
        sn = conv.getBytes(16)
        snLength = conv.getU8().toInt()
    }

    override fun toString(): String {
        return "(sn=${sn.contentToString()}, snLength=$snLength)"
    }
}
