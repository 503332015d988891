/*
 * Holds a four-byte mesh address stored in reverse of its dotted text: the last dotted part goes
 * to data[0], and toString prints data[3] first, so parsing and printing round-trip. It accepts
 * dotted text, eight-digit text or a raw array. It compares by content just as IpAddress does.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

open class MeshAddress {
    companion object {
        private const val ADDRESS_SIZE = 4
    }

    val data: ByteArray = ByteArray(ADDRESS_SIZE)

    fun setData(addressBuffer: ByteArray?) {
        if (addressBuffer == null) {
            throw IllegalArgumentException("Address is null")
        }
        if (addressBuffer.size != ADDRESS_SIZE) {
            throw IllegalArgumentException("Illegal address size")
        }
        data[0] = addressBuffer[0]
        data[1] = addressBuffer[1]
        data[2] = addressBuffer[2]
        data[3] = addressBuffer[3]
    }

    /**
     * The empty constructor leaves all four bytes zero.
     */
    constructor() {}

    constructor(addressString: String) {
        if (addressString.contains(".")) {
            val array = addressString.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size != ADDRESS_SIZE) {
                throw IllegalArgumentException("${addressString}is illegal format")
            }
            val buffer = ByteArray(ADDRESS_SIZE)
            buffer[3] = array[0].toInt(10).toByte()
            buffer[2] = array[1].toInt(10).toByte()
            buffer[1] = array[2].toInt(10).toByte()
            buffer[0] = array[3].toInt(10).toByte()
            setData(buffer)
        } else {
            // Text without a dot must be exactly eight characters, read as four two-digit decimal
            // pairs.
            val len = addressString.length
            if (len != 8) {
                throw IllegalArgumentException("${addressString}is illegal format")
            }
            val buffer = ByteArray(ADDRESS_SIZE)
            buffer[0] = addressString.substring(6, len).toInt(10).toByte()
            buffer[1] = addressString.substring(4, len - 2).toInt(10).toByte()
            buffer[2] = addressString.substring(2, len - 4).toInt(10).toByte()
            buffer[3] = addressString.substring(0, len - 6).toInt(10).toByte()
            setData(buffer)
        }
    }

    constructor(addressBuffer: ByteArray) {
        setData(addressBuffer)
    }

    override fun equals(other: Any?): Boolean {
        try {
            return if (other is MeshAddress) {
                data.contentEquals(other.data)
            } else if (other is String) {
                // Strings match only in dotted form, so "01020304" never equals this address, even
                // though the constructor accepts it.
                this.toString().equals(other.toString(), ignoreCase = true)
            } else if (other is ByteArray) {
                data.contentEquals(other)
            } else {
                false
            }
        } catch (e: IllegalArgumentException) {
        }
        return false
    }

    override fun toString(): String {
        return "${(data[3].toInt() and 0xFF)}.${(data[2].toInt() and 0xFF)}.${(data[1].toInt() and 0xFF)}.${(data[0].toInt() and 0xFF)}"
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
