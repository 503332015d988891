/*
 * Holds flight options exchanged with the remote as a seven-byte record. getBuffer and setBuffer
 * use the same field order, so a buffer that was written reads back to equal values.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCFlightOptions : BufferSerializable, BufferDeserializable {
    var rcSpeed: Int = 0
    var ultrasonic: Int = 0
    var remoteMix: Int = 0
    var abHeight: Int = 0
    var avoidObs: Boolean = false
    var abSpeed: Int = 0

    override fun getBuffer(): ByteArray {
        return BufferConverter(1 + 1 + 1 + 2 + 1 + 1).apply {
            // Order matters here: abSpeed leads although it is declared last, and remoteMix is the
            // only two-byte field.
            putU8(abSpeed)
            putU8(rcSpeed) //Uint8
            putU8(ultrasonic) //Uint8
            putU16(remoteMix) //Uint16
            putU8(abHeight)
            putU8(if (avoidObs) 1 else 0) //Uint8
        }.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            abSpeed = getU8()
            rcSpeed = getU8()
            ultrasonic = getU8()
            remoteMix = getU16()
            abHeight = getU8()
            // Any nonzero byte reads as true; writing emits only 1 or 0.
            avoidObs = getU8() >= 1
        }
    }

    /**
     * Each ultrasonic flag is a distinct power of two, so values can be combined by bitwise OR.
     */
    companion object {
        const val ULTRASONIC_MODE = 1
        const val ULTRASONIC_ENABLED = 2
        const val ULTRASONIC_LO = 4
        const val ULTRASONIC_MI = 8
        const val ULTRASONIC_HI = 16
        const val ULTRASONIC_HI_CROP = 128
    }

    override fun toString(): String {
        return "(abSpeed=$abSpeed, rcSpeed=$rcSpeed, ultrasonic=$ultrasonic, remoteMix=$remoteMix, abHeight=$abHeight, avoidObs=$avoidObs)"
    }
}
