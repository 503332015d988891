/*
 * Reads a 12-byte device id from a reply; a buffer under 12 bytes is ignored, so the previous id
 * stays.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCDeviceInfo : BufferDeserializable {

    var deviceId = ByteArray(12)

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 12) return
        deviceId = BufferConverter(buffer).getBytes(12)
    }

}
