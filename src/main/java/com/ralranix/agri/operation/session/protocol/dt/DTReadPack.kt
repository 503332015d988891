package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

/**
 * Builds 8-byte read requests from an address and length, and parses read replies into a source
 * byte and payload. create fills the private address and length that getBuffer encodes; from runs
 * setBuffer, which fills from, length, mAddress and payload from a received frame.
 */
class DTReadPack : DTPack() {
    override var prefix = PREFIX_READ
    var from = 0
    var payload = ByteArray(0)
    private var address = 0
    private var length = 0
    /**
     * Scratch array reused by getBuffer and setBuffer for the four address bytes.
     */
    private val mAddress = ByteArray(4)

    companion object {
        fun create(address: Int, length: Int): DTReadPack {
            val ret = DTReadPack()
            ret.address = address
            ret.length = length
            return ret
        }

        fun from(buffer: ByteArray): DTReadPack {
            val ret = DTReadPack()
            ret.setBuffer(buffer)
            return ret
        }
    }

    override fun getBuffer(): ByteArray {
        val length = 1 + 1 + 2 + 4
        val ret = ByteArray(length)
        ret[0] = PREFIX_READ.toByte()
        ret[1] = 0
        // Length and address go out low byte first, e.g. address 0x12345678 becomes 78 56 34 12 at
        // offsets 4..7.
        ret[2] = (this.length and 0xff).toByte()
        ret[3] = (((this.length shr 8)) and 0xff).toByte()

        mAddress[0] = address.toByte()
        mAddress[1] = (address shr 8).toByte()
        mAddress[2] = (address shr 16).toByte()
        mAddress[3] = (address shr 24).toByte()
        System.arraycopy(mAddress, 0, ret, 4, 4)
        return ret
    }

    override fun setBuffer(buffer: ByteArray) {
        from = buffer[1].toInt()
        // Caps the declared length at the bytes after the 8-byte header, so a 10-byte buffer
        // declaring 5 yields a length of 2.
        length = BitConvert.toU16(buffer, 2).coerceAtMost(maxOf(buffer.size - 8, 0))
        mAddress[0] = buffer[4]
        mAddress[1] = buffer[5]
        mAddress[2] = buffer[6]
        mAddress[3] = buffer[7]
        // At zero length payload keeps its earlier value, which is an empty array on a fresh
        // instance.
        if (length > 0) {
            val payload = ByteArray(length)
            System.arraycopy(buffer, 8, payload, 0, length)
            this.payload = payload
        }
    }

    override fun toString(): String {
        return "{address=${HexString.valueOf(address)}, length=$length, payload=${
            HexString.valueOf(
                payload
            )
        }}"
    }
}
