/*
 * Encodes and decodes the write frame: getBuffer lays out an 8-byte header (prefix, save flag, a
 * 16-bit length written low byte first, four address bytes) and then the payload, and setBuffer
 * reads the same layout back. The companion's create fills the fields from an integer address, and
 * from parses a received frame.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert

class DTWritePack : DTPack() {
    override var prefix: Int = PREFIX_WRITE
    var address: ByteArray = ByteArray(4)
    var length: Int = 0
    var isSave: Boolean = false
    var payload: ByteArray = byteArrayOf()
    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(8 + this.payload.size)
        buffer[0] = PREFIX_WRITE.toByte()
        buffer[1] = if (this.isSave) 1.toByte() else 0.toByte()
        // Bytes 2 and 3 carry the length field, not payload.size, so the two can differ; e.g. 300
        // (0x012C) is written as 0x2C then 0x01.
        buffer[2] = (this.length and 0xFF).toByte()
        buffer[3] = ((this.length shr 8) and 0xFF).toByte()
        System.arraycopy(this.address, 0, buffer, 4, 4)
        if (this.payload.isNotEmpty()) {
            System.arraycopy(this.payload, 0, buffer, 8, this.payload.size)
        }
        return buffer
    }

    /**
     * Indexes up to byte 7 without a size check, so frames shorter than 8 bytes throw, and when
     * the length test fails the earlier payload is kept.
     */
    override fun setBuffer(buffer: ByteArray) {
        // Any save byte other than 1 reads as false.
        this.isSave = buffer[1].toInt() == 1
        length = BitConvert.toU16(buffer, 2)
        this.address[0] = buffer[4]
        this.address[1] = buffer[5]
        this.address[2] = buffer[6]
        this.address[3] = buffer[7]
        // payload is only taken when the frame holds exactly `length` bytes after the header
        if (length > 0 && buffer.size == 8 + length) {
            this.payload = ByteArray(length)
            System.arraycopy(buffer, 8, this.payload, 0, length)
        }
    }

    companion object {
        /**
         * Length and buffer are stored as given, with no check that they agree.
         */
        fun create(address: Int, length: Int, buffer: ByteArray, isSave: Boolean): DTWritePack {
            val pack = DTWritePack()
            pack.isSave = isSave
            // All four address bytes are kept, low byte first in byte 0.
            pack.address = byteArrayOf(
                address.toByte(),
                (address shr 8).toByte(),
                (address shr 16).toByte(),
                (address shr 24).toByte()
            )
            pack.length = length
            pack.payload = buffer
            return pack
        }

        fun from(buffer: ByteArray): DTWritePack {
            val pack = DTWritePack()
            pack.setBuffer(buffer)
            return pack
        }
    }
}
