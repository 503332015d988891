/*
 * Frames an RC message as an 8-byte header followed by the payload. The header holds two sync
 * bytes, a 16-bit payload length, seq, type, and a two-byte CRC-16 computed over seq, type and
 * payload. getBuffer serializes the frame. setBuffer parses a frame and verifies the checksum
 * before assigning any field, so a failed parse leaves the pack unchanged. create and from are
 * shortcuts over these two methods, and prepare sets header fields and later takes another pack's
 * bytes as the payload.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

/**
 *| prefix- 2 byte |
 * | length- 2 byte | | SEQ-1 byte | type—1 byte | checksum- 2
 * HEADER
 * |payload- N byte |
 *
 * seq：两个包头间，不会出现相同SEQ，接收缓存反转。1-255
 */
class RCPack : IPack {

    /**
     * SEQ-1 byte
     */
    var seq: Int = 0

    /**
     * TYPE: 1byte
     * 1-RC
     * 2-FC
     * 255-or other
     */
    var type: Int = TYPE_OTHER

    /**
     * changeable length payload
     */
    var payload: ByteArray? = null

    override fun getBuffer(): ByteArray {
        // A null payload counts as length 0, giving a header-only frame of 8 bytes.
        val msgLength = payload?.size ?: 0
        // 8-byte header: sync bytes, length, seq, type, checksum
        val sendBuffer = ByteArray(8 + msgLength)
        val converter = BufferConverter(sendBuffer)
        converter.putU8(SYM1)
        converter.putU8(SYM2)
        // The length counts only payload bytes, not the 8 header bytes.
        converter.putU16(msgLength)
        converter.putU8(seq)
        converter.putU8(type)

        //calculate checksum
        val checkBuff = BufferBuilder()
            .putU8(seq)
            .putU8(type)
            .putBytes(payload)
            .buffer()
        // The sync bytes and the length field are not covered by the checksum.
        val checkSum = CRC.crc16(checkBuff, 0, checkBuff.size)
        // The two CRC bytes are written in the order crc16 returns them, and setBuffer compares
        // them in that same order.
        converter.putU8(checkSum[0])
        converter.putU8(checkSum[1])

        converter.putBytes(payload)
        return sendBuffer
    }

    override fun setBuffer(buffer: ByteArray) {
        //min length
        if (buffer.size < 8) {
            throw IllegalArgumentException("invalid buffer size=" + buffer.size)
        }

        // data loads
        val msgLength = BitConvert.toU16(buffer, 2) ?: 0
        // The declared length must fit in the bytes after the header; for example, a 12-byte
        // buffer allows at most 4. Any bytes past 8 + length are ignored.
        if (msgLength < 0 || msgLength > buffer.size - 8) {
            throw IllegalArgumentException("invalid buffer(data cloumns)=$msgLength")
        }

        // header
        val seq = buffer[4].toInt() and 0xff
        val type = buffer[5].toInt() and 0xff
        val checkSum = byteArrayOf(buffer[6], buffer[7])

        //payload
        var payload: ByteArray? = null
        // A zero length leaves payload null rather than an empty array, the same state getBuffer
        // treats as no payload.
        if (msgLength > 0) {
            payload = ByteArray(msgLength)
            System.arraycopy(buffer, 8, payload, 0, msgLength)
        }

        //validator checksum
        val calculatorCheckBuffer = BufferBuilder()
            .putU8(seq)
            .putU8(type)
            .putBytes(payload)
            .buffer()
        val calculatorCheckSum = CRC.crc16(calculatorCheckBuffer, 0, calculatorCheckBuffer.size)
        // This throws before any field is assigned, so the previous seq, type and payload survive
        // a bad frame.
        if (checkSum[0] != calculatorCheckSum[0] || checkSum[1] != calculatorCheckSum[1]) {
            throw RuntimeException("invalid checksum, expect=${HexString.valueOf(checkSum)}, actual=${HexString.valueOf(calculatorCheckSum)}")
        }

        //header
        this.seq = seq
        this.type = type

        this.payload = payload
    }

    companion object {
        /**
         * On the wire SYM1 (0x43) comes first, then SYM2 (0x52); PREFIX is those two bytes read as
         * a little-endian number.
         */
        const val PREFIX = 0x5243
        const val SYM1 = 0x43
        const val SYM2 = 0x52

        /**
         * num 1 bytes at right:
         * Bit[7:3] = Version High
         * Bit[2:0] = Version Low
         */
        val V1 = 0

        val V2 = 1

        const val TYPE_RC = 0x1
        const val TYPE_FC = 0x02
        const val TYPE_OTHER = 0xff

        fun create(seq: Int, type: Int, payload: ByteArray): IPack {
            return RCPack().apply {
                this.seq = seq
                this.type = type
                this.payload = payload
            }
        }

        /**
         * This throws whatever setBuffer throws, for a short buffer, a bad length or a bad
         * checksum.
         */
        fun from(buffer: ByteArray): RCPack {
            return RCPack().apply {
                setBuffer(buffer)
            }
        }
    }

    override fun toString(): String {
        return "{" +
                "seq=$seq, " +
                "type=$type, " +
                "message=${HexString.valueOf(payload)}" +
                "}"
    }

    // Applies params, then returns a function that fills the payload from the built pack
    fun prepare(params: RCPack.() -> Unit): ((() -> IPack?)) -> IPack {
        // params runs at once on this pack, before the returned function is ever called.
        this.params()
        return {
            // If the supplier returns null, the previous payload is kept; the function returns
            // this same pack, so each call overwrites payload on one shared instance.
            it()?.let { pack -> payload = pack.buffer }
            this
        }
    }
}
