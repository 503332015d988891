/*
 * Decodes the WG1 description: the 20 common bytes followed by battery, fix mode, satellite count
 * and three position floats.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import android.util.Log

import com.ralranix.agri.operation.session.util.BufferConverter

class WG1Description : Description() {
    var battery = 0
    var fixMode = 0
    var satelliteNumber = 0
    var latitude = 0.0f
    var longitude = 0.0f
    var altitude = 0.0f

    override fun setBuffer(buffer: ByteArray) {
        // 20 + 2 + 1 + 1 + 3×4 = 36 bytes. A shorter buffer is logged and leaves all fields at
        // their previous values.
        if (buffer.size < 36) {
            Log.i("DEBUG","size ${buffer.size} < 36")
            return
        }
        val conv = BufferConverter(buffer)
        hardwareVersion = conv.getU32().toLong()
        firmwareVersion = conv.getU32().toLong()
        deviceId = conv.getBytes(12)
        // Battery is the one 2-byte field; the fix mode and satellite count that follow take one
        // byte each.
        battery = conv.getU16()
        fixMode = conv.getU8().toInt()
        satelliteNumber = conv.getU8().toInt()
        latitude = conv.getFloat()
        longitude = conv.getFloat()
        altitude = conv.getFloat()
    }

    override fun toString(): String {
        return "WG1Description(battery=$battery, fixMode=$fixMode, satelliteNumber=$satelliteNumber, latitude=$latitude, longitude=$longitude, altitude=$altitude)"
    }
}
