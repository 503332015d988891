/*
 * Decodes the spreader status reply into fields in wire order: eight single-byte status values,
 * then motor RPM and current as 16-bit values, then eight 16-bit fan speeds. The companion gives
 * the ok/error and ok/empty codes for the system, motor and materiel bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadStatusResult: BufferDeserializable {
    var mode = 0
    var systemStatus = 0
    var fanStatus = 0
    var materielStatus = 0
    var motorStatus = 0
    var searchLightStatus = 0
    var searchLightBrightness = 0
    var indicatorColor = 0
    var motorRPM = 0
    var motorCurrent = 0
    var fanSpeeds = IntArray(8)

    companion object {
        const val SYSTEM_STATUS_OK = 0
        const val SYSTEM_STATUS_ERROR = 1
        const val MOTOR_STATUS_OK = 0
        const val MOTOR_STATUS_ERROR = 1
        const val MATERIEL_STATUS_OK = 0
        const val MATERIEL_STATUS_EMPTY = 1
    }

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).let {
            mode = it.u8
            systemStatus = it.u8
            fanStatus = it.u8
            materielStatus = it.u8
            motorStatus = it.u8
            searchLightStatus = it.u8
            searchLightBrightness = it.u8
            indicatorColor = it.u8
            motorRPM = it.u16
            motorCurrent = it.u16
            // The fixed layout totals 8 + 4 + 16 = 28 bytes. fanSpeeds is filled in place, so its
            // size of 8 must match this loop.
            for ( i in 0..7 ) {
                fanSpeeds[i] = it.u16
            }
        }
    }
}
