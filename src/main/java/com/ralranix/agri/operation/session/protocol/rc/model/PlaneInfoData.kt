/*
 * Holds the pairing data for a plane link and writes it into a 44-byte buffer. The wire order
 * differs from the declaration order, so any change to getBuffer or to an array size changes the
 * layout the receiver sees.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import java.util.Arrays

class PlaneInfoData : BufferSerializable {
    var channel: Int = 0
    var gndAddress = ByteArray(4)
    var airAddress = ByteArray(4)
    var meshId = ByteArray(4)
    var fcId = ByteArray(12)
    var app_linkKey = LongArray(2)
    var rc_linkKey = LongArray(2)
    var rc_mode = RC_MODE_UAV_C

    override fun getBuffer(): ByteArray {
        return BufferConverter(44).apply {
            // The air address goes first, ahead of the ground address, although gndAddress is
            // declared first.
            putBytes(airAddress)
            putBytes(gndAddress)
            putBytes(meshId)
            putBytes(fcId)

            // Each link-key element is written as an unsigned 32-bit value, with the app key
            // before the rc key.
            putU32(app_linkKey[0])
            putU32(app_linkKey[1])

            putU32(rc_linkKey[0])
            putU32(rc_linkKey[1])
            putU8(channel)
            putU8(rc_mode)
            offset(3)
        }.buffer()
    }

    companion object {
        const val RC_MODE_UAV = 0
        const val RC_MODE_ROVER = 1
        const val RC_MODE_UAV_C = 3
    }

    override fun toString(): String {
        return "PlaneInfoData(airAddress=${HexString.valueOf(airAddress)}, gndAddress=${HexString.valueOf(
            gndAddress)}, meshId=${HexString.valueOf(meshId)}, fcId=${HexString.valueOf(fcId)}, app_linkKey=${Arrays
            .toString(app_linkKey)}, rc_linkKey=${Arrays.toString(rc_linkKey)}, channel=$channel) rc_mode=$rc_mode)"
    }
}
