/*
 * Decodes the common 20-byte device description: 4-byte hardware version, 4-byte firmware version,
 * then a 12-byte device id. Subclasses override setBuffer and read this same prefix before their
 * own fields.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

open class Description : BufferDeserializable {
    open var firmwareVersion: Long = 0
    open var hardwareVersion: Long = 0
    open var deviceId: ByteArray = ByteArray(12)

    val deviceIdString: String
        get() = HexString.valueOf(deviceId, "")

    override fun setBuffer(buffer: ByteArray) {
        val conv = BufferConverter(buffer)
        // Hardware comes before firmware in the buffer, which is the reverse of the declaration
        // order above.
        hardwareVersion = conv.getU32().toLong()
        firmwareVersion = conv.getU32().toLong()
        deviceId = conv.getBytes(12)
    }

    override fun toString(): String {
        return "(firmwareVersion=$firmwareVersion, hardwareVersion=$hardwareVersion, deviceId=${deviceId.contentToString()})"
    }
}
