/*
 * Holds spray settings as a six-byte record: dosage as an unsigned 32-bit value, then span and
 * atomizer speed level as one byte each. Writing and reading follow the same order, so values
 * round-trip.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCSprayOptions : BufferSerializable, BufferDeserializable {
    var dosage: Long = 0L
    var span: Int = 0
    var atomizerSpeedLevel: Int = 0

    override fun getBuffer(): ByteArray {
        return BufferConverter(4 + 1 + 1).apply {
            putU32(dosage)
            putU8(span)
            putU8(
                atomizerSpeedLevel
            )
        }.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            // Dosage is a Long so that the full unsigned 32-bit range fits.
            dosage = getU32()
            span = getU8()
            atomizerSpeedLevel = getU8()
        }
    }

    override fun toString(): String {
        return "(dosage=$dosage, span=$span, atomizerSpeedLevel=$atomizerSpeedLevel)"
    }
}
