/*
 * Holds a four-byte endpoint address, taken either from a hex string or from a byte array, and
 * compares endpoints by those bytes. Both constructors end in setAddress, which checks the length
 * and copies the bytes into a fixed internal array, so equals and hashCode use the address
 * contents rather than array identity.
 */
package com.ralranix.agri.operation.session.link.dt

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.HexString

/**
 * 数传端点地址,4个字节
 */
class DTEndPoint : IEndPoint {
    companion object {
        private val ADDRESS_SIZE = 4
    }

    /**
     * 4个字节的地址
     */
    private val mAddress = ByteArray(ADDRESS_SIZE)

    /**
     * 地址格式举例：1A:2B:3C:4D
     */
    constructor(address: String?) {
        // A null string falls back to "FF:FF:FF:FF", which gives four 0xFF bytes.
        var addr = address ?: "FF:FF:FF:FF"
        val values = arrayListOf<Byte>()
        if (addr.contains(":")) {
            val formatV = addr.split(":")
            // There must be exactly four fields, and each is read as base 16, so "1A:2B:3C:4D"
            // gives 0x1A, 0x2B, 0x3C, 0x4D.
            if ( formatV.size != ADDRESS_SIZE) {
                throw IllegalArgumentException("${addr}is illegal format")
            } else {
                formatV.forEach {
                    values.add(it.toInt(16).toByte())
                }
                setAddress(byteArrayOf(
                    values[0],values[1],values[2],values[3]))
            }
        } else {
            val len = addr.length
            // Without colons, exactly eight hex digits are cut into pairs, so "1A2B3C4D" gives the
            // same bytes; a non-hex digit makes toInt throw NumberFormatException.
            if (len != 8) {
                throw IllegalArgumentException("${addr}is illegal format")
            } else {
                setAddress(byteArrayOf(addr.substring(0, len - 6).toInt(16).toByte(),
                    addr.substring(2, len - 4).toInt(16).toByte(),
                    addr.substring(4, len - 2).toInt(16).toByte(),
                    addr.substring(6, len).toInt(16).toByte()))
            }
        }
    }


    /**
     * A null array, or one of any length but four, throws IllegalArgumentException.
     */
    private fun setAddress(address: ByteArray?) {
        if (null == address) {
            throw IllegalArgumentException("Address is null")
        } else if (address.size == ADDRESS_SIZE) {
            mAddress[0] = address[0]
            mAddress[1] = address[1]
            mAddress[2] = address[2]
            mAddress[3] = address[3]
        } else {
            throw IllegalArgumentException("Illegal address size")
        }
    }



    /**
     * 构造函数，如果参数不合法则抛出错误
     * @param address 地址数组
     */
    constructor(address: ByteArray?) {
        setAddress(address)
    }

    /**
     * Returns the backing array itself, not a copy.
     */
    override fun getAddress() = mAddress

    override fun toString() = HexString.valueOf(mAddress, ":") ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DTEndPoint

        if (!mAddress.contentEquals(other.mAddress)) return false

        return true
    }

    override fun hashCode(): Int {
        return mAddress.contentHashCode()
    }

}
