/*
 * Models the read frame: an 8-byte header of start byte, source byte, 16-bit length and 4-byte
 * address, which on replies is followed by length payload bytes. create builds a request from an
 * int address, getBuffer emits only the header, and setBuffer or from parse a full reply.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

class XLinkHSReadPack : XLinkHSPack() {

    var from: Int = 0
    var address = ByteArray(4)

    /**
     * 请求读取长度
     */
    var length: Int = 0

    var payload = ByteArray(0)


    /**
     * 获取包数据
     */
    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(8)
        buffer[0] = SYM_READ.toByte()
        buffer[1] = 0x00
        // Length is written low byte first into bytes 2-3, and the payload is not included, so the
        // buffer is always 8 bytes.
        buffer[2] = length.and(0xFF).toByte()
        buffer[3] = length.shr(8).and(0xFF).toByte()
        System.arraycopy(address, 0, buffer, 4, 4)
        return buffer
    }

    /**
     * 解析数据包
     */
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 8) {
            throw IllegalArgumentException("invalid buffer size=${buffer.size}")
        }
        val dataLength = BitConvert.toU16(buffer, 2)
        // Rejects a declared length longer than the bytes after the header, which keeps the copy
        // from offset 8 in range.
        if (dataLength > buffer.size - 8) {
            throw IllegalArgumentException("invalid buffer(cloumns)=$dataLength")
        }
        prefix = buffer[0].toInt().and(0xFF)
        from = buffer[1].toInt()
        length = dataLength
        address[0] = buffer[4]
        address[1] = buffer[5]
        address[2] = buffer[6]
        address[3] = buffer[7]
        // payload is replaced only for a positive length, so a zero length leaves whatever payload
        // the instance already had.
        if (length > 0) {
            payload = ByteArray(length)
            System.arraycopy(buffer, 8, payload, 0, length)
        }
    }

    override fun toString(): String {
        return "{" +
                "address=${HexString.valueOf(address)}" +
                ", cloumns=$length" +
                ", payload=${HexString.valueOf(payload)}" +
                "}"
    }

    companion object {

        fun create(address: Int, length: Int): XLinkHSReadPack {
            return XLinkHSReadPack().apply {
                // Splits the int low byte first, so 0x12345678 becomes 78 56 34 12.
                this.address[0] = address.toByte()
                this.address[1] = address.shr(8).toByte()
                this.address[2] = address.shr(16).toByte()
                this.address[3] = address.shr(24).toByte()
                this.length = length
            }
        }

        fun from(buffer: ByteArray): XLinkHSReadPack {
            return XLinkHSReadPack().apply { setBuffer(buffer) }
        }
    }
}
