package com.ralranix.support.gis.dsm

import java.io.Closeable
import java.io.File
import java.io.FileInputStream

/**
 * DSM file reader
 */
class SimpleDSMFileReader(
    /**
     * DSM file
     */
    val file: File
) : Closeable {

    /**
     * header size
     */
    private val HEADER_SIZE: Int = 256

    /**
     * tile size, number of points, default 256
     */
    val tileSize: Int = 256

    /**
     * size in bytes of the data last read from the file
     */
    private var dataSize = 0

    /**
     * No stream is held open between calls, so there is nothing to release.
     */
    override fun close() {
        // ignore
    }

    /**
     * Read whole data of the dsm file. return float[].
     */
    fun readAll(): FloatArray {
        val input: FileInputStream = file.inputStream()
        // The whole file, header included, is read into memory in one call.
        val bytes: ByteArray = input.use { it.readBytes() }
        dataSize = bytes.size
        val result: FloatArray = FloatArray(tileSize * tileSize)
        for (x: Int in 0 until tileSize) {
            for (y: Int in 0 until tileSize) {
                // Values are laid out row by row after the 256-byte header; x 1, y 0 is at offset
                // 4 + 256 = 260.
                val offset: Int = (y * tileSize + x) * 4 + HEADER_SIZE
                var value: Float = 0f
                // Only the start byte is checked, so a file shorter than a full tile throws once a
                // point starts past its end.
                if (offset >= dataSize) {
                    throw IllegalArgumentException("out of range")
                }
                value = byteArrayToFloat(bytes, offset)
                result[y * this.tileSize + x] = value
            }
        }
        return result
    }

    fun byteArrayToFloat(src: ByteArray, offset: Int): Float {
        // Bytes are little-endian: the byte at offset holds the lowest 8 bits and offset+3 the
        // highest.
        val intValue = ((src[offset + 0].toInt() and 0xff) or
                (src[offset + 1].toInt().shl(8) and 0xffff) or
                (src[offset + 2].toInt().shl(16) and 0xffffff) or
                (src[offset + 3].toInt().shl(24) and 0xffffff00.toInt()))
        return java.lang.Float.intBitsToFloat(intValue)
    }
}
