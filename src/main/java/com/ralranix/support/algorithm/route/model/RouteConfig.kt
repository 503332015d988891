/*
 * Holds the route header fields and encodes them on demand. Each read of data builds a new
 * SIZE-byte array from the current field values, so setting a field afterwards does not change
 * arrays already taken.
 */
package com.ralranix.support.algorithm.route.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The route header written as route_config.bin. Gson also writes it into output.json, so only the
 * stored fields below become JSON keys.
 */
class RouteConfig {

    /**
     * Number of points in the route, the start points included.
     */
    var waypointNumber: Int = 0

    /**
     * Index of the first task point, i.e. how many start (approach) points precede it.
     */
    var startPointIndex: Int = 0

    /**
     * Caller-defined block of CUSTOM_SIZE bytes; shorter data is padded with zeros, longer data
     * cut.
     */
    var custom: ByteArray = ByteArray(CUSTOM_SIZE)

    /**
     * SIZE bytes, little-endian: u16 waypointNumber, u16 startPointIndex, then the custom block.
     */
    val data: ByteArray
        get() {
            val buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
            // toShort keeps the low 16 bits of each count for its u16 field.
            buffer.putShort(waypointNumber.toShort())
            buffer.putShort(startPointIndex.toShort())
            // The block starts at offset 4; the zeros left by allocate provide the padding when
            // custom is short.
            buffer.put(custom, 0, minOf(custom.size, CUSTOM_SIZE))
            return buffer.array()
        }

    companion object {
        const val CUSTOM_SIZE = 16
        /**
         * Two u16 counts plus the custom block: 4 + 16 = 20 bytes.
         */
        const val SIZE = 4 + CUSTOM_SIZE
    }
}
