/*
 * Reads a link status byte and a signal-strength byte, each as 0 to 255; a buffer under 2 bytes
 * leaves the prior values in place.
 */
package com.ralranix.geo.xstation.device.model.rc

import com.ralranix.agri.operation.session.protocol.BufferDeserializable

class XLinkStatus : BufferDeserializable {
    var status: Int = 0
    var rssi: Int = 0//信号强度

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 2) return
        status = buffer[0].toInt() and 0xFF
        rssi = buffer[1].toInt() and 0xFF
    }
}
