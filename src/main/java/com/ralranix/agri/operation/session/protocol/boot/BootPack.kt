/*
 * Builds and parses the boot frame: a seven-byte header (start marker, checksum, 16-bit payload
 * length, from, to and command id) followed by the payload. getBuffer writes the frame from the
 * fields and computes length and checksum itself. setBuffer, and from(buffer) through it, fill the
 * fields back from received bytes.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter

class BootPack : IPack {

    var START = 0x5a//pack 开始标记
    var sequence = 0
    /**
     * Only setBuffer fills checkSum and length; getBuffer recomputes both and ignores these
     * fields.
     */
    var checkSum = 0x00//pack checkSum
    var length = 0x00//pack length
    var from = 0x00//pack from
    var to = 0x00//pack to
    var commandId = 0x00//pack command id
    var payload = byteArrayOf()//pack payload


    /**
     * Layout by index: 0 start, 1 checksum, 2 low and 3 high byte of payload size, 4 from, 5 to, 6
     * command id, 7 onward payload. Sizes above 65535 lose their upper bits.
     */
    override fun getBuffer(): ByteArray {
        when {
            payload.isNotEmpty() -> {
                val size = payload.size
                val bytes = ByteArray(7 + size)

                var checkSum = 0

                bytes[0] = (0xFF and START).toByte()
                // Placeholder; the checksum is written only after the sum over bytes 4 onward is
                // known.
                bytes[1] = (0xFF and 0).toByte()
                bytes[2] = (0xFF and size).toByte()
                bytes[3] = (0xFF and (size shr 8)).toByte()
                bytes[4] = (0xFF and from).toByte()
                bytes[5] = (0xFF and to).toByte()
                bytes[6] = (0xFF and commandId).toByte()

                System.arraycopy(payload, 0, bytes, 7, size)

                // Checksum is the low byte of the sum of bytes 4 to the end. Example: from 1, to
                // 2, command 0xF1, payload [0x10] gives 1+2+241+16=260, stored as 0x04.
                for (index in 4 until bytes.size) {
                    checkSum += (0xFF and bytes[index].toInt())
                }

                bytes[1] = (0xFF and checkSum).toByte()
                return bytes
            }
            else -> {
                // An empty payload gives a bare 7-byte header with length 0. Example: from 1, to
                // 2, command 0xF1 sums to 244, so the checksum is 0xF4.
                val bytes = ByteArray(7)

                var checkSum = 0

                bytes[0] = (0xFF and START).toByte()
                bytes[1] = (0xFF and 0).toByte()
                bytes[2] = (0xFF and 0).toByte()
                bytes[3] = (0xFF and 0).toByte()
                bytes[4] = (0xFF and from).toByte()
                bytes[5] = (0xFF and to).toByte()
                bytes[6] = (0xFF and commandId).toByte()

                for (index in 4 until bytes.size) {
                    checkSum += (0xFF and bytes[index].toInt())
                }

                bytes[1] = (0xFF and checkSum).toByte()
                return bytes
            }
        }
    }

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            START = getU8()
            checkSum = getU8()
            length = getU16()
            from = getU8()
            to = getU8()
            commandId = getU8()
            // The payload is everything past byte 7, whatever the length field says. A 7-byte
            // frame leaves the previous payload, which is empty for a new pack.
            if (buffer.size - 7 > 0) {
                payload = getBytes(buffer.size - 7)
            }
        }
    }

    companion object {
        fun from(buffer: ByteArray): BootPack {
            return BootPack().apply {
                this.setBuffer(buffer)
            }
        }
    }
}
