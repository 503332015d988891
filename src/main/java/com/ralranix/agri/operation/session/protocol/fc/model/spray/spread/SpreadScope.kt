/*
 * Decodes the spread range reply. Result reads two unsigned 16-bit values, the maximum first and
 * then the minimum, so a 4-byte buffer fills both fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadScope {

    class Result : BufferDeserializable {
        var scopeMax = 0
        var scopeMin = 0

        override fun setBuffer(buffer: ByteArray) {
            BufferConverter(buffer).let {
                scopeMax = it.u16
                scopeMin = it.u16
            }
        }
    }

}
