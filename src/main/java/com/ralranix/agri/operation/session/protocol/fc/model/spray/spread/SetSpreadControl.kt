/*
 * Encodes a spread mode as a single-byte payload, keeping only its low eight bits; the companion
 * lists the known mode codes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread

import com.ralranix.agri.operation.session.protocol.BufferSerializable

class SetSpreadControl(val mode: Int = 0): BufferSerializable {
    companion object {
        val STOP = 0
        val MANUAL = 1
        val ROUTE = 3
        val CALIBRATION = 6
    }

    override fun getBuffer(): ByteArray = byteArrayOf(mode.toByte())
}
