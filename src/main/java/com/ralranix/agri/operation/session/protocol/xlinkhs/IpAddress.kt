/*
 * Holds an IPv4 address as four bytes with the first octet at index 0. It can be built from dotted
 * text or a raw array. setData validates input and copies it into the fixed data array that
 * toString, equals and hashCode all read, so data always has length four.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

open class IpAddress {
    companion object {
        private const val ADDRESS_SIZE = 4
    }

    val data: ByteArray = ByteArray(ADDRESS_SIZE)

    /**
     * Null input or any length other than four throws before copying, so a failed call leaves the
     * old bytes untouched.
     */
    fun setData(addressBuffer: ByteArray?) {
        if (addressBuffer == null) {
            throw IllegalArgumentException("Address is null")
        }
        if (addressBuffer.size != ADDRESS_SIZE) {
            throw  IllegalArgumentException("Illegal address size")
        }
        data[0] = addressBuffer[0]
        data[1] = addressBuffer[1]
        data[2] = addressBuffer[2]
        data[3] = addressBuffer[3]
    }

    /**
     * Text without a dot leaves data all zeros, which prints as 0.0.0.0.
     */
    constructor(addressString: String) {
        if (addressString.contains(".")) {
            // Trailing empty parts are dropped, so "1.2.3.4." still yields four parts, while
            // "1.2.3" fails the size check.
            val array = addressString.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size != ADDRESS_SIZE) {
                throw IllegalArgumentException("${addressString}is illegal format")
            }
            val buffer = ByteArray(ADDRESS_SIZE)
            // Each part is parsed in base 10 and cut to a byte, so "300" stores 44. A non-numeric
            // part throws NumberFormatException.
            buffer[0] = array[0].toInt(10).toByte()
            buffer[1] = array[1].toInt(10).toByte()
            buffer[2] = array[2].toInt(10).toByte()
            buffer[3] = array[3].toInt(10).toByte()
            setData(buffer)
        }
    }

    constructor(addressBuffer: ByteArray) {
        setData(addressBuffer)
    }

    override fun equals(other: Any?): Boolean {
        try {
            return if (other is IpAddress) {
                data.contentEquals(other.data)
            } else if (other is String) {
               toString().equals(other.toString(), ignoreCase = true)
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
        // Masking with 0xFF prints each byte as 0..255, so byte -64 prints as 192.
        return "${(data[0].toInt() and 0xFF)}.${(data[1].toInt() and 0xFF).toString()}.${(data[2].toInt() and 0xFF).toString()}.${(data[3].toInt() and 0xFF).toString()}"
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
