/*
 * Reads one RC frame from a shared byte queue. resolver checks the two sync bytes, then onProcess
 * reads the rest of the header and the payload into a reusable buffer. It verifies the CRC and
 * passes an exact-size copy to RCPack.from. On a bad length or checksum it pushes the taken bytes
 * back onto the queue front, minus the first sync byte, so the next attempt starts scanning one
 * byte later. Because recvBuffer is shared state, calls on one instance must not overlap.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

class RCPackBufferQueueResolver : IPackResolver {

    /**
     * This caps a frame at 4096 bytes, so a payload can be at most 4088 bytes.
     */
    private val recvBuffer = ByteArray(4096)

    override fun resolver(queue: IPackResolver.ReceivedBufferQueue): IPack {
        //prefix
        val pre1 = queue.take().toInt() and 0xff
        // The mismatched byte has already been taken and is not put back.
        if (pre1 != RCPack.SYM1) {
            throw CommandParseException("Invalid RC prefix[0] ${HexString.valueOf(pre1)}")
        }
        val pre2 = queue.take().toInt() and 0xff
        if (pre2 != RCPack.SYM2) {
            throw CommandParseException("Invalid RC prefix[1] ${HexString.valueOf(pre2)}")
        }
        return onProcess(queue)
    }

    private fun onProcess(queue: IPackResolver.ReceivedBufferQueue): IPack {
        //prefix
        recvBuffer[0] = RCPack.SYM1.toByte()
        recvBuffer[1] = RCPack.SYM2.toByte()

        recvBuffer[2] = queue.take()
        recvBuffer[3] = queue.take()
        //seq
        recvBuffer[4] = queue.take()
        //type
        recvBuffer[5] = queue.take()
        //checksum
        recvBuffer[6] = queue.take()
        recvBuffer[7] = queue.take()
        val length: Int = BitConvert.toU16(recvBuffer, 2)
        // For example, a declared length of 5000 exceeds 4088, so the header is restored and
        // parsing fails.
        if (length < 0 || length > recvBuffer.size - 8) {
            //add header bytes back to queue
            for (index in 7 downTo 1) {
                queue.addFirst(recvBuffer[index])
            }
            throw CommandParseException("Invalid RC payload length $length")
        }
        //确认payload内容长度
        val payloadBuf = ByteArray(length)
        for (index in 0 until length) {
            val pos = index + 8
            // The payload is kept both in recvBuffer, for building the frame copy, and in
            // payloadBuf, for the checksum.
            recvBuffer[pos] = queue.take()
            payloadBuf[index] = recvBuffer[pos]
        }
        val seq = recvBuffer[4].toInt() and 0xff
        val type = recvBuffer[5].toInt() and 0xff

        //validator checksum
        val calculatorCheckBuffer = BufferBuilder()
            .putU8(seq)
            .putU8(type)
            .putBytes(payloadBuf)
            .buffer()
        val calculatorCheckSum = CRC.crc16(calculatorCheckBuffer, 0, calculatorCheckBuffer.size)

        // For example, a payload length of 3 gives an 11-byte frame.
        val frameSize = length + 8
        if (recvBuffer[6] == calculatorCheckSum[0] && recvBuffer[7] == calculatorCheckSum[1]) {
            //copy from queue
            val buff = BitConvert.copy(recvBuffer, 0, frameSize)
            return RCPack.from(buff)
        } else {
            //add bytes back to queue
            val offset = frameSize - 1
            println("restore queue: add $offset bytes")
            for (index in offset downTo 1) {
                queue.addFirst(recvBuffer[index])
            }
            // A checksum failure raises RuntimeException, while prefix and length failures raise
            // CommandParseException.
            throw RuntimeException("invalid checksum, expect=${HexString.valueOf(recvBuffer, 6, 2, " ")}, actual=${HexString.valueOf(calculatorCheckSum)}")
        }
    }
}
