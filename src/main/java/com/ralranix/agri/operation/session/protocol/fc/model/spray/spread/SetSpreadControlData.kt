/*
 * Builds a command payload of one systemMode byte followed by the serialized bytes of the given
 * control data.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.model.SpreadControlData
import com.ralranix.agri.operation.session.util.BufferConverter

class SetSpreadControlData<out T: SpreadControlData>(val systemMode: Int, val controlData: T): BufferSerializable {
    override fun getBuffer(): ByteArray {
        // A null buffer from the control data becomes an empty array, giving a one-byte payload
        // that holds only the mode.
        val data = controlData.buffer ?: ByteArray(0)
        return BufferConverter(data.size + 1).let { writer ->
            writer.putU8(systemMode)
            writer.putBytes(data)
            writer.buffer()
        }
    }

}
