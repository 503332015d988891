/*
 * Wraps the common decoder so that reads near or past the end of a frame give zeros for the
 * missing bytes instead of an index exception. Every reader first passes the array through window,
 * which returns the array untouched when the field fits. Otherwise window builds a zero-padded
 * copy long enough for the field. The raw copies, getBytes and copy, skip the padding and keep
 * strict bounds.
 */
package com.ralranix.agri.operation.session.util

/**
 * Little-endian field readers over a byte array, for the session protocols. The decoding is
 * [com.ralranix.agri.common.utils.BitConvert]'s; here bytes past the end of the array read as zero,
 * so a short or empty array gives 0 rather than throwing.
 */
object BitConvert {

    /**
     * For example, a 3-byte array read as four bytes at offset 1 gives a 5-byte copy whose last
     * two bytes are 0; at offset 5 nothing is copied and the field reads 0.
     */
    private fun window(array: ByteArray, offset: Int, width: Int): ByteArray {
        // The common case: a field wholly inside the array is read from it with no copy.
        if (offset >= 0 && offset + width <= array.size) return array
        val padded = ByteArray(offset.coerceAtLeast(0) + width)
        if (offset < array.size) {
            // Copies no more than the padded size, so bytes beyond the field's end are dropped.
            System.arraycopy(array, 0, padded, 0, array.size.coerceAtMost(padded.size))
        }
        return padded
    }

    @JvmStatic
    fun toU8(array: ByteArray, offset: Int): Int =
        com.ralranix.agri.common.utils.BitConvert.toU8(window(array, offset, 1), offset)

    @JvmStatic
    fun toS16(array: ByteArray, offset: Int): Int =
        com.ralranix.agri.common.utils.BitConvert.toS16(window(array, offset, 2), offset)

    @JvmStatic
    fun toU16(array: ByteArray, offset: Int): Int =
        com.ralranix.agri.common.utils.BitConvert.toU16(window(array, offset, 2), offset)

    @JvmStatic
    fun toS32(array: ByteArray, offset: Int): Int =
        com.ralranix.agri.common.utils.BitConvert.toS32(window(array, offset, 4), offset)

    @JvmStatic
    fun toU32(array: ByteArray, offset: Int): Long =
        com.ralranix.agri.common.utils.BitConvert.toU32(window(array, offset, 4), offset)

    @JvmStatic
    fun toS64(array: ByteArray, offset: Int): Long =
        com.ralranix.agri.common.utils.BitConvert.toS64(window(array, offset, 8), offset)

    @JvmStatic
    fun getFloat(array: ByteArray, offset: Int): Float =
        com.ralranix.agri.common.utils.BitConvert.getFloat(window(array, offset, 4), offset)

    @JvmStatic
    fun getDouble(array: ByteArray, offset: Int): Double =
        com.ralranix.agri.common.utils.BitConvert.getDouble(window(array, offset, 8), offset)

    /** Copies length bytes from offset; throws if they are not all in the array. */
    @JvmStatic
    fun getBytes(array: ByteArray, offset: Int, length: Int): ByteArray =
        com.ralranix.agri.common.utils.BitConvert.getBytes(array, offset, length)

    /** The first length bytes from offset, as a new array. */
    @JvmStatic
    fun copy(array: ByteArray, offset: Int, length: Int): ByteArray = getBytes(array, offset, length)

    /** The four little-endian bytes of value. */
    @JvmStatic
    fun getS32Bytes(value: Int): ByteArray = byteArrayOf(
        value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte()
    )
}
