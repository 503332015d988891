/*
 * Holds a variable-length device message frame and converts it to and from bytes. getBuffer writes
 * the prefix, option, a two-byte length, four address bytes, the payload and a trailing
 * DTPack.checksum. from runs setBuffer on a frame that DTPackAdapter has already length- and
 * checksum-checked. In both directions the length field counts the payload plus the checksum byte.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * 定义设备广播数据包(变长)
 * @property option Int
 * @property rssi Int
 * @property address ByteArray?
 * @property payload ByteArray?
 */
class DTMessagePack : DTPack() {
    var option = 0
    /**
     * Filled by setBuffer from byte 1 as a signed byte (-128 to 127); getBuffer writes option to
     * that byte instead.
     */
    var rssi = 0
    var address: ByteArray? = null //设备地址
    var payload: ByteArray? = null //数据

    companion object {
        /**
         * 把byte数组转换为本类对象
         * @param buffer ByteArray
         * @return DTMessagePack
         */
        fun from(buffer: ByteArray): DTMessagePack {
            val work = DTMessagePack()
            work.setBuffer(buffer)
            return work
        }
    }

    /**
     * 返回本类的数据经编码后的byte数组
     * @return ByteArray
     */
    override fun getBuffer(): ByteArray {
        val payloadLength = payload?.size ?: 0
        // Example: a 2-byte payload gives 1+1+2+4+2+1 = 11 bytes and a length field of 3.
        val ret = ByteArray(1 + 1 + 2 + 4 + payloadLength + 1)
        ret[0] = PREFIX_MESSAGE.toByte()
        ret[1] = (option and 0xff).toByte()
        ret[2] = ((1 + payloadLength) and 0xff).toByte()
        ret[3] = ((((1 + payloadLength) shr 8)) and 0xff).toByte()
        // A non-empty address must hold at least 4 bytes, since exactly 4 are copied to offsets
        // 4..7; a null or empty address leaves them zero.
        if (address != null && address!!.isNotEmpty()) {
            System.arraycopy(address!!, 0, ret, 4, 4)
        }
        if (payload != null && payload!!.isNotEmpty()) {
            System.arraycopy(payload!!, 0, ret, 8, payloadLength)
        }
        // With a null payload the final byte stays zero rather than holding a checksum.
        if (payload != null) {
            ret[ret.size - 1] = (checksum(ret, 0, ret.size - 1) and 0xff).toByte()
        }
        return ret
    }

    /**
     * 设置本类对象的值
     * @param buffer ByteArray
     */
    override fun setBuffer(buffer: ByteArray) {
        rssi = buffer[1].toInt()
        val length = BitConvert.toU16(buffer, 2)
        // Rejects a zero length, which would leave no checksum byte, and any length whose frame
        // would pass 1024 bytes, the same limit DTPackAdapter checks.
        if (length < 1 || 1 + 4 + 4 + length > 1024) {
            throw IOException("Invalid length=$length")
        }
        address = ByteArray(4)
        address!![0] = buffer[4]
        address!![1] = buffer[5]
        address!![2] = buffer[6]
        address!![3] = buffer[7]
        // Only length - 1 bytes are payload; the checksum byte that follows them is dropped.
        val payload = ByteArray(length - 1)
        System.arraycopy(buffer, 8, payload, 0, length - 1)
        this.payload = payload
    }

    override fun toString(): String {
        val rawAddr = address ?: ByteArray(0)
        val rawPayload = payload ?: ByteArray(0)
        return "DTMessagePack(address=${HexString.valueOf(rawAddr)}, payload=${HexString.valueOf(rawPayload)}, option=$option)"
    }
}
