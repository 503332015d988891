/*
 * Computes the frame checksum bit by bit over a slice of the buffer, without a lookup table.
 */
package com.ralranix.agri.operation.session.util

/**
 * CRC-16 of the frames (reflected polynomial 0xA001, initial value 0xFFFF), returned as two
 * bytes, low byte first, in the order the packs write them.
 */
object CRC {

    @JvmStatic
    fun crc16(buffer: ByteArray, offset: Int, length: Int): ByteArray {
        // An empty slice leaves the initial value unchanged, so it gives FF FF.
        var crc = 0xFFFF
        for (i in offset until offset + length) {
            crc = crc xor (buffer[i].toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        // Low byte first; for example, a CRC of 0x1234 gives 34 then 12.
        return byteArrayOf((crc and 0xFF).toByte(), ((crc shr 8) and 0xFF).toByte())
    }

    @JvmStatic
    fun crc16(buffer: ByteArray): ByteArray = crc16(buffer, 0, buffer.size)
}
