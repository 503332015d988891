/*
 * Builds and parses a register write frame: an 8-byte header (marker 0x81, save flag, 16-bit
 * length, 4-byte address) followed by the raw payload. create fills the fields for sending and
 * getBuffer lays them out in that order, while from runs setBuffer on received bytes to fill a
 * fresh instance. The length field is taken from the caller and written as given, apart from the
 * payload's actual size.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.util.BitConvert

/**
 * Register Write Packet Format:
 * |  0x81  |  Save  |        length          |   address   |    data     |
 * |   8bit |   8bit |  16bit (low byte first) |    32bit    | data length |
 */
class XLinkHSWritePack : XLinkHSPack() {
    var length = 0
    var address: ByteArray = ByteArray(4)
    var payload: ByteArray = byteArrayOf()
    var isSave = false

    override fun getBuffer(): ByteArray {
        // A 4-byte payload gives a 12-byte frame, with the data at offsets 8 to 11.
        val buffer = ByteArray(8 + payload.size)
        buffer[0] = 0x81.toByte()
        buffer[1] = (if (isSave) 1 else 0).toByte()
        // Low byte first, so length 300 (0x012C) is written as 0x2C and then 0x01.
        buffer[2] = (length and 0xFF).toByte()
        buffer[3] = (length shr 8 and 0xFF).toByte()
        System.arraycopy(address, 0, buffer, 4, 4)
        if (payload.isNotEmpty()) System.arraycopy(payload, 0, buffer, 8, payload.size)
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        prefix = buffer[0].toUByte().toInt()
        isSave = buffer[1].toInt() == 1
        // The buffer must hold at least 8 bytes, since indexes up to 7 are read before any size
        // check.
        val count = BitConvert.toU16(buffer, 2)!!
        this.length = count
        address[0] = buffer[4]
        address[1] = buffer[5]
        address[2] = buffer[6]
        address[3] = buffer[7]
        // The payload is copied only when exactly count bytes follow the header. Otherwise the
        // previous payload is kept, which is empty for an instance made by from.
        if (count > 0 && buffer.size == count + 8) {
            payload = ByteArray(count)
            System.arraycopy(buffer, 8, payload, 0, count)
        }
    }

    override fun toString(): String {
        return "{address=${address.contentToString()}, cloumns=$length, isSave=$isSave, buffer=${payload.contentToString()}}"
    }

    companion object {
        fun create(start: Int, count: Int, buffer: ByteArray, isSave: Boolean): XLinkHSWritePack {
            // For example, start 0x00012345 becomes address bytes 45 23 01 00.
            val registerWrite = XLinkHSWritePack()
            registerWrite.isSave = isSave
            // All four address bytes are kept, low byte first in byte 0.
            registerWrite.address = byteArrayOf(
                start.toByte(),
                (start shr 8).toByte(),
                (start shr 16).toByte(),
                (start shr 24).toByte()
            )
            registerWrite.length = count
            // The caller's array is stored by reference, so later changes to it show up in
            // getBuffer.
            registerWrite.payload = buffer
            return registerWrite
        }

        fun from(buffer: ByteArray): XLinkHSWritePack {
            val pack = XLinkHSWritePack()
            pack.setBuffer(buffer)
            return pack
        }
    }
}
