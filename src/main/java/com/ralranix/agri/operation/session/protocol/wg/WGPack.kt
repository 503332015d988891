/*
 * Frames a payload for the WG link as two marker bytes, a 16-bit payload length, a sequence byte,
 * a type byte, a 2-byte CRC-16 and then the payload. The checksum covers only the sequence, type
 * and payload. getBuffer therefore builds that span on its own to compute the checksum, and
 * setBuffer rebuilds it to check a received frame. prepare lets a caller set the header fields
 * first and later fill the payload from another pack's bytes.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

class WGPack : IPack {

    companion object {

        const val PREFIX = 22343
        const val SYM1 = 0x47
        const val SYM2 = 0x57

        /**
         * These are the values written to the type byte; a new pack starts as TYPE_OTHER.
         */
        const val TYPE_RC = 0x01
        const val TYPE_FC = 0x02
        const val TYPE_OTHER = 0xFF

        fun create(seq: Int, type: Int, payload: ByteArray): IPack {
            val pack = WGPack()
            pack.seq = seq
            pack.type = type
            pack.payload = payload
            return pack
        }

        /**
         * Throws IllegalArgumentException on a bad length and RuntimeException on a checksum
         * mismatch.
         */
        fun from(buffer: ByteArray): WGPack {
            val pack = WGPack()
            pack.setBuffer(buffer = buffer)
            return pack
        }

    }

    var seq = 0
    var type = TYPE_OTHER
    var payload: ByteArray? = null

    override fun getBuffer(): ByteArray {
        val data = payload
        val length = data?.size ?: 0
        // A 3-byte payload gives an 11-byte frame with length 3 and a checksum taken over 5 bytes.
        val buf = ByteArray(8 + length)//|SYM1|SYM2|LEN|LEN|SEQ|TYPE|CHK|CHK|PAYLOAD|
        val converter = BufferConverter(buf)
        converter.putU8(SYM1)
        converter.putU8(SYM2)
        converter.putU16(length)
        converter.putU8(seq)
        converter.putU8(type)
        //|SEQ|TYPE|PAYLOAD|
        BufferBuilder()
                .putU8(seq)
                .putU8(type)
                .putBytes(payload)
                .buffer().apply buf@{
                    CRC.crc16(buffer = this@buf, offset = 0, length = this@buf.size).apply crc@{
                        //CHK|CHK|
                        converter.putU8(this@crc[0].toInt())
                        // Both CRC bytes go right after the type byte, in the order that crc16
                        // returns them.
                        converter.putU8(this@crc[1].toInt())
                    }
                }
        converter.putBytes(data)
        return buf
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 8) {
            throw IllegalArgumentException("invalid buffer size=${buffer.size}")
        }
        // A null result from BitConvert counts as a length of 0.
        val len = BitConvert.toU16(array = buffer, offset = 2)?.toInt() ?: 0
        if (len < 0) {
            throw IllegalArgumentException("invalid buffer(data cloumns)=$len")
        }
        // Bytes past 8 plus len are ignored, and a frame shorter than its declared length is
        // rejected.
        if (len > buffer.size - 8) {
            throw IllegalArgumentException("invalid buffer(data cloumns)=$len, buffer size=${buffer.size}")
        }
        val seq = buffer[4].toInt().and(0xFF)
        val type = buffer[5].toInt().and(0xFF)
        var message: ByteArray? = null
        val chk = byteArrayOf(buffer[6], buffer[7])
        // A length of zero leaves payload null rather than empty.
        if (len > 0) {
            message = ByteArray(len)
            System.arraycopy(buffer, 8, message, 0, len)
        }
        //|SEQ|TYPE|DATA|
        val complexBuf = BufferBuilder()
                .putU8(seq)
                .putU8(type)
                .putBytes(message)
                .buffer()

        val checksum = CRC.crc16(buffer = complexBuf, offset = 0, length = complexBuf.size)
        if (chk[0] != checksum[0] || chk[1] != checksum[1]) {
            throw RuntimeException("invalid checksum, expect=${HexString.valueOf(chk)}, actual=${HexString.valueOf(checksum)}")
        }
        // The fields change only after the checksum matches, so a rejected frame leaves the pack
        // as it was.
        this.seq = seq
        this.type = type
        this.payload = message
    }

    override fun toString(): String {
        return "{seq=$seq, type=$type, message=${HexString.valueOf(payload)}}"
    }

    // Applies the header settings, then returns a function that takes the payload from the supplied pack
    fun prepare(params: WGPack.() -> Unit): (() -> IPack?) -> IPack {
        params(this)
        // When the supplier returns null, the payload set earlier is kept; the same pack is
        // returned either way.
        return { packFun ->
            packFun()?.let { pack ->
                payload = pack.getBuffer()
            }
            this
        }
    }

}
