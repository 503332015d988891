/*
 * Holds a 4-byte mesh identifier stored in reverse of the order it is given. from parses hex text,
 * toString renders the stored bytes as hex, and equals matches UsbEndPoint addresses, hex strings
 * ignoring case, or raw byte arrays.
 */
package com.ralranix.agri.operation.session.link.usb

import com.ralranix.agri.operation.session.util.HexString

class MeshId {
    companion object {
        fun from(text: String): MeshId {
            // A null result from the hex conversion becomes an IllegalAccessException.
            return MeshId(HexString.hexStringToBytes(text) ?: throw IllegalAccessException("convert hexstring to bytes fail"))
        }
    }

    constructor()
    constructor(data: ByteArray) : this() {
        setData(data)
    }

    val data = ByteArray(4)


    override fun equals(other: Any?): Boolean {
        try {
            if (other is UsbEndPoint) {
                return other.address.contentEquals(data)
            } else if (other is String) {
                return toString().equals(other.toString(), true)
            } else if (other is ByteArray) {
                return other.contentEquals(data)
            }
        } catch (e: IllegalArgumentException) {
        }
        return false
    }

    override fun toString(): String = HexString.valueOf(data) ?: ""

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    // Stores the given bytes in reverse order
    fun setData(data: ByteArray) {
        // assert runs only when assertions are enabled; otherwise a shorter array fails at data[3]
        // and extra bytes are ignored.
        assert(data.size == 4) { "data must be 16 bytes in cloumns" }
        // For input 01 02 03 04, data becomes 04 03 02 01.
        this.data[0] = data[3]
        this.data[1] = data[2]
        this.data[2] = data[1]
        this.data[3] = data[0]
    }
}
