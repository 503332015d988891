/*
 * Encodes a discovery request and decodes a discovery reply. getBuffer writes 4 bytes, the prefix
 * and then deviceType. setBuffer expects a longer reply layout and fills deviceType, ipAddress,
 * descriptionVersion and description, while prefix keeps PREFIX_FIND.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class DLSFindPack : DLSPack() {
    override var prefix = PREFIX_FIND
    var deviceType = 0
    var ipAddress = ByteArray(4)
    var descriptionVersion = 0
    var description: ByteArray? = null

    override fun getBuffer(): ByteArray {
        val converter = BufferConverter(4)
        converter.putU16(PREFIX_FIND)
        converter.putU16(deviceType)
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        XLinkProfileUtils.debug("link DLSFindPack recv " + buffer.size + " bytes: " + HexString.valueOf(
            buffer,
            0,
            buffer.size,
            " "
        ))
        // The reply layout is a 2-byte prefix, a 2-byte deviceType, 4 address bytes, a 2-byte
        // version and a 2-byte length, then that many description bytes. A descLen of 5 means 17
        // bytes in all.
        val converter = BufferConverter(buffer)
        // prefix, read but not stored
        converter.u16
        deviceType = converter.u16
        ipAddress = converter.getBytes(4)
        descriptionVersion = converter.u16
        val descLen = converter.u16
        description = converter.getBytes(descLen)
    }

    override fun toString(): String {
        return "DLSFindPack(prefix=$prefix, deviceType=$deviceType, ipAddress=$ipAddress, descriptionVersion=$descriptionVersion, description=${description.contentToString()})"
    }
}
