/*
 * Decodes a link status reply: byte 0 becomes status and byte 1 becomes rssi, both read unsigned
 * as 0–255.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable

class XLinkStatusData : BufferDeserializable {

    var status = 0

    var rssi = 0

    override fun setBuffer(buffer: ByteArray) {
        // A buffer shorter than two bytes is ignored, and the earlier values (0 at first) stay.
        if (buffer.size < 2) {
            return
        }
        status = buffer[0].toInt().and(0xFF)
        rssi = buffer[1].toInt().and(0xFF)
    }

}
