/*
 * Decodes the full RTK description, and only when the buffer is at least 104 bytes long.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class RTKDescription : Description() {
    var workMode = 0
    var fixMode = 0
    var collectType = 0
    var stationId = 0
    var battery = 0
    var latitude = 0.0f
    var longitude = 0f
    var altitude = 0f
    var name: ByteArray = ByteArray(48)
    var sn: ByteArray = ByteArray(16)
    var snLength: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // 20 common bytes + 16 sn + four 1-byte fields + two 2-byte fields + three 4-byte floats +
        // 48-byte name = 104; anything shorter leaves every field unchanged.
        if (buffer.size < 104) {
            return
        }

        val conv = BufferConverter(buffer)
        hardwareVersion = conv.getU32().toLong()
        firmwareVersion = conv.getU32().toLong()
        deviceId = conv.getBytes(12)
        sn = conv.getBytes(16)
        // The sn bytes are read before this length byte, so sn always holds 16 raw bytes.
        snLength = conv.getU8().toInt()
        workMode = conv.getU8().toInt()
        fixMode = conv.getU8().toInt()
        collectType = conv.getU8().toInt()
        stationId = conv.getU16()
        battery = conv.getU16()
        latitude = conv.getFloat()
        longitude = conv.getFloat()
        altitude = conv.getFloat()
        // The name is read last and holds 48 raw bytes.
        name = conv.getBytes(48)
    }

    override fun toString(): String {
        return "(deviceId=${HexString.valueOf(deviceId)}" +
                ",firmware=$firmwareVersion, hardware=$hardwareVersion" +
                " sn=${HexString.valueOf(sn)}, snLength=$snLength, fixMode=$fixMode, stationId=$stationId, battery=$battery, name=${HexString.valueOf(name)})"
    }
}
