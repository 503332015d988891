/*
 * Builds and parses the message frame that starts with SYM_MESSAGE: a 44-byte header, then the
 * payload, then a two-byte CRC over everything before it. getBuffer and setBuffer convert between
 * the fields and bytes, create and from are the factory entry points, and pack and prepare fill
 * the payload from another IPack's buffer. XLinkHSPackBufferQueueResolver reads the same layout
 * from a byte queue.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

class XLinkHSMessagePack: XLinkHSPack() {
    var localPort: Int = 0
    var packetType: Int = 0
    var hwPort:Int = 0
    var rssi: Int = 0
    var address = ByteArray(4)
    var dataType: Int = 0
    var fromPort: Int = 0
    var toPort: Int = 0

    var version: Int = 0x01

    var payload = ByteArray(0)

    override fun getBuffer(): ByteArray {
        // The header is 44 bytes, made of 18 bytes of written fields plus 26 skipped bytes,
        // followed by the payload and 2 CRC bytes, so an 8-byte payload gives a 54-byte buffer.
        val bufferSize = 44 + payload.size + 2
        val buffer = ByteArray(bufferSize)
        val converter = BufferConverter(buffer)
        converter.putU8(SYM_MESSAGE)
        converter.putU8(0)

        // 数据列数 = 负载长度 + CRC
        converter.putU16(payload.size + 2)
        converter.putBytes(address)
        converter.putU16(dataType)
        converter.putU8(hwPort)
        converter.putU8(packetType)
        converter.putU8(localPort)
        converter.putU8(version)
        converter.putU16(toPort)
        converter.putU16(fromPort)
        converter.skip(26)

        converter.putBytes(payload)
        // The CRC covers bytes 0 to bufferSize-3, which is the header and payload, so it has to be
        // computed after the payload is written; its two bytes fill the last two slots.
        val crc = CRC.crc16(buffer, 0, bufferSize - 2)
        converter.putU8(crc[0])
        converter.putU8(crc[1])
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        // 46 is the header plus the CRC, the smallest frame, with an empty payload.
        if (buffer.size < 44 + 2) {
            throw IllegalArgumentException("invalid buffer size=${buffer.size}")
        }

        prefix = buffer[0].toInt().and(0xFF)
        rssi = buffer[1].toInt().and(0xFF)

        // The column count is little-endian in bytes 2-3 and includes the two CRC bytes, so 10
        // columns means an 8-byte payload at offset 44.
        val dataCloumns = buffer[2].toInt().and(0xFF).or(buffer[3].toInt().and(0xFF).shl(8))

        address[0] = buffer[4]
        address[1] = buffer[5]
        address[2] = buffer[6]
        address[3] = buffer[7]

        val payloadSize = dataCloumns - 2
        // Keeps the copy from offset 44 inside the buffer and rejects a column count below 2.
        if (payloadSize < 0 || payloadSize > buffer.size - 44) {
            throw IllegalArgumentException("invalid buffer(data cloumns)=$payloadSize")
        }

        dataType = buffer[8].toInt().and(0xFF)
        dataType = dataType.or(buffer[9].toInt().and(0xFF).shl(8))

        hwPort = buffer[10].toInt().and(0xFF)
        packetType = buffer[11].toInt().and(0xFF)
        localPort = buffer[12].toInt().and(0xFF)

        // Reset first so that a reused instance parsed with an empty payload does not keep its
        // earlier bytes.
        payload = ByteArray(0)

        // 解析最后的数据
        if (payloadSize > 0) {
            payload = ByteArray(payloadSize)
            System.arraycopy(buffer, 44, payload, 0, payloadSize)
        }
    }

    override fun toString(): String {
        return "XLinkPack{" +
                "address=${HexString.valueOf(address)}" +
                ", dataType=${dataType}" +
                ", payload=${HexString.valueOf(payload)}" +
                '}'
    }

    /**
     * 传入一个拓展包对象，将其数据包直接拼接 初始化buffer
     */
    fun pack(packFun: () -> IPack): IPack {
        payload = packFun().buffer
        return this
    }

    /**
     * Applies params to this pack at once but defers the payload: the returned function, called
     * with a pack factory, stores that pack's buffer and returns this, for example prepare {
     * dataType = DATA_TYPE_RTCM } { otherPack }.
     */
    fun prepare(params: XLinkHSMessagePack.() -> Unit): (() -> IPack) -> IPack {
        params(this)
        return { packFun ->
            payload = packFun().buffer
            this
        }
    }

    companion object {


        /**
         * 创建消息包
         */
        fun create(address: MeshAddress, dataType: Int, payload: ByteArray): XLinkHSMessagePack {
            return XLinkHSMessagePack().apply {
                this.address = address.data
                this.dataType = dataType
                this.payload = payload
            }
        }

        fun from(buffer: ByteArray): XLinkHSMessagePack {
            return XLinkHSMessagePack().apply {
                setBuffer(buffer)
            }
        }
    }
}
