/*
 * Builds and parses a DLS message frame made of a 20-byte header and an optional payload.
 * getBuffer and setBuffer use the same field order, and from creates a parsed instance. pack and
 * prepare fill the payload from another IPack's serialized bytes.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter

class DLSMessagePack : DLSPack() {
    var type = 0
    var priority = 0
    var seq = 0
    var version = 0
    var isControl = 0
    var timeout = 0
    override var prefix = PREFIX_MESSAGE
    var linkKey = LongArray(2)
    var payload: ByteArray? = null
    override fun getBuffer(): ByteArray {
        var len = if (payload == null) 0 else payload!!.size
        len += DLS_PROTOCOL_HEADER_SIZE
        val converter = BufferConverter(len)

        // The header offsets are prefix at 0, type at 2, priority at 4, seq at 5, version at 6,
        // isControl at 7 and timeout at 8. Two bytes at 10 match setBuffer's skip(2). The link key
        // halves sit at 12 and 16, four bytes each.
        converter.putU16(PREFIX_MESSAGE)
        converter.putU16(type)
        converter.putU8(priority)
        converter.putU8(seq)
        converter.putU8(version)
        converter.putU8(isControl)
        converter.putU16(timeout)
        converter.offset(2)
        converter.putU32(linkKey[0])
        converter.putU32(linkKey[1])
        if (payload != null && payload!!.size != 0) {
            converter.putBytes(payload!!)
        }
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        converter.skip(2)
        type = converter.u16
        priority = converter.u8
        seq = converter.u8
        version = converter.u8
        isControl = converter.u8
        timeout = converter.u16
        converter.skip(2)
        // Writes into the existing linkKey array rather than replacing it.
        linkKey[0] = converter.u32
        linkKey[1] = converter.u32
        // A 26-byte buffer leaves 6 payload bytes. At 20 bytes or fewer, payload keeps its
        // previous value, which is null on a fresh pack.
        val payloadLen = buffer.size - DLS_PROTOCOL_HEADER_SIZE
        if (payloadLen > 0) {
            payload = converter.getBytes(payloadLen)
        }
    }

    infix fun pack(packFun: () -> IPack): IPack {
        payload = packFun().getBuffer()
        return this
    }

    /**
     * The configuration block runs at once. The returned function sets payload only when it is
     * later called with a pack factory, and it returns this message.
     */
    infix fun prepare(params: DLSMessagePack.() -> Unit): ((() -> IPack) -> IPack) {
        params(this)
        return { packFun: () -> IPack ->
            payload = packFun().getBuffer()
            this
        }
    }

    override fun toString(): String {
        return "DLSMessagePack(prefix=$prefix, type=$type, priority=$priority, seq=$seq, version=$version, isControl=$isControl, timeout=$timeout, linkKey=${linkKey.contentToString()}, payload=${payload.contentToString()})"
    }

    companion object {
        private const val DLS_PROTOCOL_HEADER_SIZE = 20

        fun from(buffer: ByteArray): DLSMessagePack {
            val pack = DLSMessagePack()
            pack.setBuffer(buffer)
            return pack
        }
    }
}
