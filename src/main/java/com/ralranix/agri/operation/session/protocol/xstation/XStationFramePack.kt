/*
 * Encodes and decodes one XStation sub-packet: a fixed 31-byte header followed by subPackLength
 * data bytes. A larger content of contentLength bytes travels as subPackNum pieces, each with its
 * own sequence number and byte position in that content. Setters fill the fields before getBuffer,
 * while from runs setBuffer on received bytes; both walk the header in the same order.
 */
package com.ralranix.agri.operation.session.protocol.xstation

import com.ralranix.agri.operation.session.core.ISubPack
import com.ralranix.agri.operation.session.util.BufferConverter

class XStationFramePack : ISubPack {

    /**
     * The checksum is written and read as given; this class neither computes nor checks it.
     */
    var checkSum = 0
    var reserved = 0
    var contentType: Long = CONTENT_TYPE_JSON
    var subPackReply: Short = 0

    var subPackNum: Short = 0
    var subPackSeq: Short = 0
    private var contentLength: Long = 0
    private var id = 0

    override fun getSqe() = sqe

    fun setSqe(sqe: Int) {
        this.sqe = sqe
    }

    override fun getId() = id

    fun setId(id: Int) {
        this.id = id
    }

    override fun getSubPackPosition() = subPackPosition

    fun setSubPackPosition(subPackPosition: Long) {
        this.subPackPosition = subPackPosition
    }

    override fun getSubPackLength() = subPackLength

    fun setSubPackLength(subPackLength: Long) {
        this.subPackLength = subPackLength
    }

    override fun getContentLength() = contentLength

    fun setContentLength(contentLength: Long) {
        this.contentLength = contentLength
    }

    override fun getSubPackNum(): Int {
        return subPackNum.toInt()
    }

    fun setSubPackNum(subPackSize: Int) {
        this.subPackNum = subPackSize.toShort()
    }

    override fun getSubPackSqe() = subPackSeq.toInt()

    fun setSubPackSqe(subPackSqe: Int) {
        this.subPackSeq = subPackSqe.toShort()
    }

    override fun getSubPackStatus(): Int {
        return subPackReply.toInt()
    }

    override fun getSubPackData(): ByteArray {
        // Throws if no data has been set or read yet.
        return subPackData!!
    }

    fun setSubPackData(subPackData: ByteArray) {
        this.subPackData = subPackData
    }


    override fun getBuffer(): ByteArray {
        // The header is 2+2+4+4+4+2+2+3+4+4 = 31 bytes, so a 100-byte sub-packet yields a 131-byte
        // buffer.
        val converter = BufferConverter(31 + subPackLength.toInt())
        converter.putU16(PREFIX)
        converter.putU16(sqe)
        converter.putS32(id)
        converter.putU32(contentType)
        converter.putU32(contentLength)
        converter.putU16(checkSum)
        // Two zero bytes follow the checksum, and setBuffer skips them on read.
        converter.putU8(0)
        converter.putU8(0)
        converter.putU8(subPackReply)
        // subPackNum and subPackSeq are Short, because their setters cut Int values to Short
        // before putU8 writes them.
        converter.putU8(subPackNum)
        converter.putU8(subPackSeq)
        converter.putU32(subPackPosition)
        converter.putU32(subPackLength)
        converter.putBytes(subPackData)
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        val bufferConverter = BufferConverter(buffer)
        // The leading prefix is read and discarded, not compared with PREFIX.
        bufferConverter.getU16()
        sqe = bufferConverter.getU16()
        id = bufferConverter.getS32()
        contentType = bufferConverter.getU32()
        contentLength = bufferConverter.getU32()
        checkSum = bufferConverter.getU16()
        bufferConverter.getU8()
        bufferConverter.getU8()
        subPackReply = bufferConverter.getU8().toShort()
        subPackNum = bufferConverter.getU8().toShort()
        subPackSeq = bufferConverter.getU8().toShort()
        subPackPosition = bufferConverter.getU32()
        subPackLength = bufferConverter.getU32()
        // Rejects a length larger than the bytes after the header, so a 40-byte buffer allows at
        // most 9 data bytes.
        if (subPackLength < 0 || subPackLength > (buffer.size - 31).toLong()) {
            throw IllegalArgumentException("Sub pack length $subPackLength exceeds buffer size ${buffer.size}")
        }
        subPackData = bufferConverter.getBytes(subPackLength.toInt())
    }

    override fun toString(): String {
        // The position and length are left out of this text.
        return "SubPack(seq=$sqe, id=$id, contentType=$contentType, contentLength=$contentLength, subPackReply=$subPackReply, subPackSeq=$subPackSeq, subPackNum=$subPackNum, )"
    }

    companion object {
        const val PREFIX = 0x5453L.toInt()

        const val CONTENT_TYPE_TEXT = 0L;
        const val CONTENT_TYPE_JSON = 1L;
        const val CONTENT_TYPE_IMAGE = 2L;

        fun from(buffer: ByteArray): XStationFramePack {
            val pack = XStationFramePack()
            pack.setBuffer(buffer)
            return pack
        }
    }

    /**
     * These private fields back the accessors above. sqe starts at 0x63 until setSqe or setBuffer
     * changes it.
     */
    private var sqe = 0x63
    private var subPackPosition: Long = 0
    private var subPackLength: Long = 0
    private var subPackData: ByteArray? = null
}
