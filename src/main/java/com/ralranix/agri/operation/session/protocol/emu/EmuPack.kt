/*
 * Converts emu frames to and from bytes: getBuffer builds the header plus payload from the fields,
 * and setBuffer throws IOException for a wrong prefix or a payload sum that does not match byte 3.
 * On send the length field sizes the frame while payload supplies the bytes, so address must be
 * set and payload must hold at least length bytes. On receive byte 1 goes to rssi, retry is left
 * alone and the length field is not updated.
 */
package com.ralranix.agri.operation.session.protocol.emu

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * Emu 数据帧
 *
 *
 * # 格式
 * - prefix(1) 消息头，固定为 0x80
 * - retry(1) 发送时为 retry，接收时为 rssi
 * - length(1) 有效负载长度
 * - checksum(1) 有效负载校验码
 * - address(4) 地址
 * - payload(*) 有效负载
 *
 *
 * # 校验
 * 对payload的数据按字节求和后取低8位，比较实际的校验码和帧数据中保存的是否一致
 *
 */
class EmuPack : IPack {
    var prefix: Int = 0
    var retry: Int = 0
    var length: Int = 0
    var rssi: Int = 0
    var address: ByteArray? = null
    var payload: ByteArray? = null

    public override fun getBuffer(): ByteArray {
        val length: Int = this.length
        // Frame size comes from the length field, not payload.size; byte 3 stays 0 when payload is
        // null.
        val buffer = ByteArray(4 + 4 + length)
        buffer[0] = ((this.prefix and 0xFF).toByte())
        buffer[1] = ((this.retry and 0xFF).toByte())
        buffer[2] = ((length and 0xFF).toByte())
        if (this.payload != null) {
            buffer[3] = ((this.checksum(this.payload!!, 0, this.payload!!.size) and 0xFF).toByte())
        }
        // A null address throws here.
        System.arraycopy(this.address, 0, buffer, 4, this.address!!.size)
        if (this.payload != null) {
            System.arraycopy(this.payload, 0, buffer, 8, this.length)
        }
        return buffer
    }

    public override fun setBuffer(buffer: ByteArray) {
        this.prefix = buffer[0].toInt() and 0xFF
        if (!this.isValidPrefix(this.prefix)) {
            throw IOException("Receive unknown prefix (0x" + Integer.toHexString(prefix) + ")")
        }
        // rssi is kept signed, so 0xC4 reads as -60.
        this.rssi = buffer[1].toInt()
        val length: Int = buffer[2].toInt() and 0xFF
        val checksum: Int = buffer[3].toInt() and 0xFF
        this.address = ByteArray(4)
        address!![0] = buffer[4]
        address!![1] = buffer[5]
        address!![2] = buffer[6]
        address!![3] = buffer[7]
        // The payload size comes from byte 2; a buffer shorter than 8 plus that size makes the
        // copy throw.
        payload = ByteArray(length)
        System.arraycopy(buffer, 8, this.payload, 0, length)
        val checksum2: Int = this.checksum(
            this.payload!!,
            0,
            this.payload!!.size
        )
        if (checksum != checksum2) {
            throw IOException(
                "checksum failure, expect= 0x" + Integer.toHexString(checksum) + ", actual=0x" + Integer.toHexString(
                    checksum2
                )
            )
        }
    }

    /**
     * Sums the bytes as unsigned values and keeps the low 8 bits; e.g. 0xF0 + 0x20 = 0x110 gives
     * 0x10.
     */
    private fun checksum(buf: ByteArray, offset: Int, length: Int): Int {
        var checksum = 0
        for (i in offset until offset + length) {
            checksum += buf[i].toInt() and 0xFF
        }
        return checksum and 0xFF
    }

    override fun toString(): String {
        return ("EmuPack(prefix=" + this.prefix + ", retry=" + this.retry + ", length=" + this.length + ", rssi=" + this.rssi + ", address=" + HexString.valueOf(
            this.address ?: byteArrayOf()
        ) + ", payload=" + HexString.valueOf(
            this.payload ?: byteArrayOf()
        ) + ", PREFIX_MESSAGE=" + PREFIX_MESSAGE + ")")
    }

    private fun isValidPrefix(prefix: Int): Boolean {
        return (prefix and 0xFF) == PREFIX_MESSAGE
    }

    companion object {
        /**
         * 消息帧头
         */
        const val PREFIX_MESSAGE: Int = 0x80
    }
}
