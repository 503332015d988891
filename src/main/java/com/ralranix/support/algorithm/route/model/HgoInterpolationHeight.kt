/*
 * Holds one encoded height sample and packs it into the four bytes each entry takes in the height
 * table. toByte keeps the low 8 bits, so shifting by 8 gives the high byte of the two's-complement
 * value; height -5 becomes FB FF.
 */
package com.ralranix.support.algorithm.route.model

/**
 * One height sample along the route.
 *
 * @property height terrain height under the sample relative to the reference altitude, in 0.1 m,
 * raised where needed so that the climb to later samples stays within the maximum climb speed
 * @property distance distance from the previous sample along the route, in 0.1 m (0 for the first)
 */
class HgoInterpolationHeight(val height: Int, val distance: Int) {

    /**
     * 4 bytes, little-endian: s16 height, u16 distance.
     */
    fun getData(): ByteArray = byteArrayOf(
        height.toByte(),
        (height shr 8).toByte(),
        distance.toByte(),
        (distance shr 8).toByte()
    )

    override fun toString(): String = "HgoInterpolationHeight(height=$height, distance=$distance)"
}
