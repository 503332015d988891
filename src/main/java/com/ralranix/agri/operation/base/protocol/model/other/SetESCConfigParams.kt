/*
 * Builds the parameter payload for an ESC configuration command as a fixed 40-byte buffer, with
 * productType written as one unsigned byte after two offset steps.
 */
package com.ralranix.agri.operation.base.protocol.model.other

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SetESCConfigParams(
    var productType: Int,
) : BufferSerializable {
    override fun getBuffer(): ByteArray {
        // The buffer size is 8 * 5 = 40 bytes; the offsets of 3 * 8 = 24 and then 3 come before
        // productType is written.
        val converter = BufferConverter(8 * 5)
        converter.offset(3 * 8)
        converter.offset(3)
        converter.putU8(productType)//航空机型
        return converter.buffer()
    }
}
