/*
 * Holds pairing data and converts it to and from a byte layout. The layout is a 30-byte fixed part
 * (2-byte marker, channel, link count, 12-byte id, three 4-byte addresses) followed by 12 bytes
 * per LinkInfo. getBuffer and setBuffer walk the same field order, so a round trip gives back the
 * same fields; successful is never written or read by either.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class DLSPairingInfo : BufferSerializable, BufferDeserializable {
    var channel = 0
    var id = ByteArray(12)
    var deviceAddress = ByteArray(4)
    var mobileAddress = ByteArray(4)
    var meshId = ByteArray(4)
    var linkInfos = mutableListOf<LinkInfo>()
    var successful = false

    override fun getBuffer(): ByteArray {
        val buffer = BufferBuilder()
        // Constant marker; setBuffer skips these two bytes without checking them.
        buffer.putU16(0xEEFF)
        buffer.putU8(channel)
        // The count byte is what setBuffer uses to know how many 12-byte link entries follow; with
        // two entries the buffer is 30 + 24 = 54 bytes.
        buffer.putU8(linkInfos.size)
        buffer.putBytes(id)
        buffer.putBytes(deviceAddress)
        buffer.putBytes(mobileAddress)
        buffer.putBytes(meshId)

        linkInfos.forEach { it ->
            buffer.putU8(it.priority)
            // Three bytes are skipped after the priority byte, and setBuffer skips them the same
            // way.
            buffer.offset(3)
            buffer.putU32(it.linkKey[0])
            buffer.putU32(it.linkKey[1])
        }
        return buffer.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        val conv = BufferConverter(buffer)
        // Skips the marker bytes written by getBuffer.
        conv.offset(2)
        channel = conv.getU8().toInt()
        val numLinkKey = conv.getU8().toInt()
        id = conv.getBytes(12)
        deviceAddress = conv.getBytes(4)
        mobileAddress = conv.getBytes(4)
        meshId = conv.getBytes(4)
        // Appends to linkInfos without clearing it, so entries already in the list stay in front
        // of the decoded ones.
        for (i in 0 until numLinkKey) {
            val linkInfo = LinkInfo()
            linkInfo.priority = conv.getU8().toInt()
            conv.offset(3)
            linkInfo.linkKey[0] = conv.getU32()
            linkInfo.linkKey[1] = conv.getU32()
            linkInfos += linkInfo
        }
    }

    override fun toString(): String {
        return "DLSPairingInfo(channel=$channel, id=${HexString.valueOf(id)}, deviceAddress=${HexString.valueOf(deviceAddress)}, mobileAddress=${HexString.valueOf(mobileAddress)}, meshId=${HexString.valueOf(meshId)}, linkInfos=$linkInfos)"
    }


    /**
     * One link entry: a priority byte and two 32-bit key words held in a LongArray.
     */
    class LinkInfo {
        var priority: Int = 0
        var linkKey: LongArray = LongArray(2)

        override fun toString(): String {
            return "(priority=$priority, linkKey=${linkKey.contentToString()})"
        }
    }
}
