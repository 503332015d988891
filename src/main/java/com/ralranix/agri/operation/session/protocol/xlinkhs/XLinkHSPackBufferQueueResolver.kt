/*
 * Turns bytes from a receive queue into packs. The first byte selects the message, write or read
 * parser, and each parser then takes the rest of its frame field by field in wire order. The
 * message layout matches XLinkHSMessagePack.setBuffer, so both paths fill the same fields. An
 * unknown start byte raises RuntimeException after that byte has already been taken.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack.Companion.SYM_MESSAGE
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack.Companion.SYM_READ
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack.Companion.SYM_WRITE
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

class XLinkHSPackBufferQueueResolver : IPackResolver {
    override fun resolver(queue: IPackResolver.ReceivedBufferQueue): IPack {
        val type = queue.take().toInt().and(0xFF)
        return when (type) {
            SYM_MESSAGE -> {
                onMessagePack(queue)
            }
            SYM_WRITE -> {
                onWritePack(queue)
            }
            SYM_READ -> {
                onReadPack(queue)
            }
            else -> throw RuntimeException("INVALID START TYPE ${HexString.valueOf(type)}")
        }
    }

    private fun onMessagePack(queue: IPackResolver.ReceivedBufferQueue): XLinkHSMessagePack {
        val pack = XLinkHSMessagePack()
        pack.rssi = queue.take().toInt().and(0xFF)
        // This little-endian count includes the two CRC bytes, so payloadSize is two less.
        val dataCloumns = queue.take().toInt().and(0xFF).or(
                queue.take().toInt().and(0xFF).shl(8)
        )

        val payloadSize = dataCloumns - 2
        pack.address[0] = queue.take()
        pack.address[1] = queue.take()
        pack.address[2] = queue.take()
        pack.address[3] = queue.take()

        // The address bytes are taken before this check, so a bad count throws with the queue
        // already advanced past them.
        if (payloadSize < 0) {
            throw IllegalArgumentException("invalid buffer(data cloumns)=$payloadSize")
        }

        pack.dataType = queue.take().toInt().and(0xFF)
        pack.dataType = pack.dataType.or(
                queue.take().toInt().and(0xFF).shl(8)
        )

        pack.hwPort = queue.take().toInt().and(0xFF)
        pack.packetType = queue.take().toInt().and(0xFF)
        pack.localPort = queue.take().toInt().and(0xFF)

        //skip ver and destPort FromPort
        (2..32).forEach { _ -> queue.take() }

        // 13 bytes are read before the skip and the range 2..32 drops 31 more, so the payload
        // starts at byte 44, as in XLinkHSMessagePack.
        pack.payload = ByteArray(0)

        // 解析最后的数据
        if (payloadSize > 0) {
            val payload = ByteArray(payloadSize)
            for (i in payload.indices) {
                payload[i] = queue.take()
            }
            pack.payload = payload
        }

        // Drops the two CRC bytes so that the queue is left at the start of the next frame.
        queue.take()
        queue.take()

        return pack
    }

    private fun onReadPack(queue: IPackResolver.ReceivedBufferQueue): XLinkHSReadPack {
        val pack = XLinkHSReadPack()
        // This conversion is signed, so a source byte of 0x80 yields -128, unlike the masked
        // fields of message packs.
        pack.from = queue.take().toInt()
        val bytes = ByteArray(2)
        bytes[0] = queue.take()
        bytes[1] = queue.take()
        pack.length = BitConvert.toU16(bytes, 0)
        pack.address[0] = queue.take()
        pack.address[1] = queue.take()
        pack.address[2] = queue.take()
        pack.address[3] = queue.take()
        // A zero length leaves the pack's default empty payload; otherwise exactly length bytes
        // follow the address.
        if (pack.length > 0) {
            pack.payload = ByteArray(pack.length)
            for (index in pack.payload.indices) {
                pack.payload[index] = queue.take()
            }
        }
        return pack
    }

    private fun onWritePack(queue: IPackResolver.ReceivedBufferQueue): XLinkHSWritePack {
        val pack = XLinkHSWritePack()
        // Only a byte equal to 1 counts as save; any other value gives false.
        pack.isSave = queue.take().toInt() == 1
        val bytes = ByteArray(2)
        bytes[0] = queue.take()
        bytes[1] = queue.take()
        pack.length = BitConvert.toU16(bytes, 0)
        pack.address[0] = queue.take()
        pack.address[1] = queue.take()
        pack.address[2] = queue.take()
        pack.address[3] = queue.take()
        return pack
    }
}
