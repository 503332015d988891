package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * Turns bytes from a receive queue into frame objects, choosing the parser from the first byte.
 * Each parser reads its header into the shared frame array, then the variable part, and copies the
 * used part out before building DTMessagePack, DTWritePack or DTReadPack. Because frame is reused,
 * one adapter must not resolve two frames at once, and a returned pack never refers to frame.
 */
class DTPackAdapter : IPackResolver {
    val frame = ByteArray(FRAME_BUFFER_SIZE)
    override fun resolver(queue: IPackResolver.ReceivedBufferQueue): IPack {
        val hdr = queue.take().toInt() and 0xff

        return when (hdr) {
            DTPack.PREFIX_MESSAGE -> onMessage(queue)
            DTPack.PREFIX_WRITE -> onWrite(queue)
            DTPack.PREFIX_READ -> onRead(queue)
            else -> throw RuntimeException("INVALID START TYPE : ${HexString.valueOf(hdr)}")
        }
    }

    private fun onMessage(queue: IPackResolver.ReceivedBufferQueue): IPack {
        // 类型(.1) + option(.1) + 长度(2) + 地址(4) + data(0-1014) + checksum(1)
        frame[0] = DTPack.PREFIX_MESSAGE.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        frame[3] = queue.take()

        val length = BitConvert.toU16(frame, 2)
        // The length field counts data plus the checksum byte, so the frame is 8 + length bytes; a
        // length of 0 or above 1015 is rejected before the address or data are read.
        if (length < 1 || 1 + 4 + 4 + length > FRAME_BUFFER_SIZE) {
            throw IOException("Invalid length=$length")
        }

        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()

        // Example: length 3 reads 2 data bytes into offsets 8..9, then the checksum into offset
        // 10.
        for (i in 0 until length - 1) {
            frame[8 + i] = queue.take()
        }
        frame[8 + length - 1] = queue.take()
        val expected = frame[8 + length - 1].toInt() and 0xff
        // The checksum covers every byte before it, header included; a mismatch throws after the
        // whole frame has been taken from the queue.
        val actual = checksum(frame, 0, 8 + length - 1)
        if (expected != actual) {
            throw IOException("Invalid checksum")
        }
        val ret = BitConvert.copy(frame, 0, 8 + length)
        return DTMessagePack.from(ret)

    }

    /**
     * Write frames have a fixed 8 bytes and no checksum, so bytes 2..3 are not checked as a
     * length.
     */
    private fun onWrite(queue: IPackResolver.ReceivedBufferQueue): IPack {
        // 类型(.1) + 1字节 + 长度(2) + 地址(4)
        frame[0] = DTPack.PREFIX_WRITE.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        frame[3] = queue.take()
        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()
        val ret = BitConvert.copy(frame, 0, 8)
        return DTWritePack.from(ret)
    }

    private fun onRead(queue: IPackResolver.ReceivedBufferQueue): IPack {
        // 类型(.1) + 源(1) + 数据长度(2, 只取低字节) + 地址(4) + 数据(N)
        frame[0] = DTPack.PREFIX_READ.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        // Only the low length byte decides how many data bytes follow, at most 255; byte 3 is read
        // but ignored.
        val length = frame[2].toInt() and 0xff
        frame[3] = queue.take()
        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()
        for (i in 0 until length) {
            frame[8 + i] = queue.take()
        }
        // DTReadPack.setBuffer reads both length bytes, but it caps the length at the bytes
        // present after the header.
        val ret = BitConvert.copy(frame, 0, 8 + length)
        return DTReadPack.from(ret)
    }

    /**
     * Same sum-modulo-256 as DTPack.checksum.
     */
    private fun checksum(buffer: ByteArray, offset: Int, length: Int): Int {
        var sum = 0
        for (i in offset until offset + length) {
            sum += buffer[i].toInt() and 0xff
        }
        return sum and 0xff
    }

    companion object {
        private const val FRAME_BUFFER_SIZE = 1024
    }
}
