/*
 * Serializes a plane's addresses, mesh and flight-controller ids, two link-key pairs and a channel
 * into a fixed 44-byte buffer. Callers set the public fields and then call getBuffer, which writes
 * the fields in the order listed there.
 */
package com.ralranix.geo.xstation.device.model.rc

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

import java.util.Arrays

class PlaneInfo : BufferSerializable {
    var airAddress = ByteArray(4)
    var gndAddress = ByteArray(4)
    var meshId = ByteArray(4)
    var fcId = ByteArray(12)
    var app_linkKey = LongArray(2)
    var rc_linkKey = LongArray(2)
    var channel: Int = 0

    override fun getBuffer(): ByteArray {
        // The ids take 4+4+4+12 = 24 bytes, the four key words take 16 and the channel takes 1,
        // giving 41; offset(3) covers the last 3 of the 44 bytes. Each key word is held as a Long
        // but written with putU32.
        return BufferConverter(44).apply {
            putBytes(airAddress)
            putBytes(gndAddress)
            putBytes(meshId)
            putBytes(fcId)
            putU32(app_linkKey[0])
            putU32(app_linkKey[1])
            putU32(rc_linkKey[0])
            putU32(rc_linkKey[1])
            putU8(channel)
            offset(3)
        }.buffer()
    }

    override fun toString(): String {
        return "PlaneInfo(airAddress=${HexString.valueOf(airAddress)}, gndAddress=${HexString.valueOf(gndAddress)}, meshId=${HexString.valueOf(meshId)}, " +
                "fcId=${HexString.valueOf(fcId)}, app_linkKey=${Arrays.toString(app_linkKey)}, rc_linkKey=${Arrays.toString(rc_linkKey)}, " +
                "channel=$channel)"
    }
}
