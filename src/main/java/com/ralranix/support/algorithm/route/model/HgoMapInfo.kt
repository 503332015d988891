/*
 * Carries the header values of an H.GO height file and encodes them into the fixed block at the
 * start of the file. AltitudeInterpolator fills every field except the two table addresses and
 * fileSize. Whoever writes the file sets those before calling getData. The fields hold natural
 * units, and getData converts them: refAltitude to centimetres, the Double fields to 32-bit
 * floats.
 */
package com.ralranix.support.algorithm.route.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The 64-byte header of an H.GO height file. getData() lays it out little-endian:
 * 0 "HGO\0", 4 u16 version, 6 u16 waypointNumber, 8 u32 interpolationNumber,
 * 12 s32 originLat and 16 s32 originLng (degrees × 1e7, north-west corner of the DSM map),
 * 20 s32 refAltitude (cm), 24 f32 resolution (m), 28 u32 mapWidth and 32 u32 mapHeight (pixels),
 * 36 f32 interpolationInterval (m), 40 f32 maxClimbSpeed (m/s), 44 u32 mapTableAddr,
 * 48 u32 dataTableAddr, 52 u32 fileSize, 56..63 zero.
 */
class HgoMapInfo {
    var version: Int = VERSION
    var waypointNumber: Int = 0
    var interpolationNumber: Int = 0
    var originLat: Int = 0
    var originLng: Int = 0
    var refAltitude: Double = 0.0
    var resolution: Double = 0.0
    var mapWidth: Int = 0
    var mapHeight: Int = 0
    var interpolationInterval: Double = 0.0
    var maxClimbSpeed: Double = 0.0

    /**
     * File offset of the waypoint table: one u16 per waypoint, the index of its height sample.
     */
    var mapTableAddr: Long = 0

    /**
     * File offset of the height table: 4 bytes per sample, see HgoInterpolationHeight.
     */
    var dataTableAddr: Long = 0

    var fileSize: Int = 0

    fun getData(): ByteArray {
        // allocate zero-fills the buffer, so the unwritten bytes 56..63 stay zero and the array is
        // always SIZE long.
        val buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(MAGIC)
        // toShort keeps the low 16 bits, matching the u16 fields.
        buffer.putShort(version.toShort())
        buffer.putShort(waypointNumber.toShort())
        buffer.putInt(interpolationNumber)
        buffer.putInt(originLat)
        buffer.putInt(originLng)
        // Math.round on a Double gives a Long; 12.5 m is written as 1250.
        buffer.putInt(Math.round(refAltitude * 100).toInt())
        buffer.putFloat(resolution.toFloat())
        buffer.putInt(mapWidth)
        buffer.putInt(mapHeight)
        buffer.putFloat(interpolationInterval.toFloat())
        buffer.putFloat(maxClimbSpeed.toFloat())
        buffer.putInt(mapTableAddr.toInt())
        buffer.putInt(dataTableAddr.toInt())
        buffer.putInt(fileSize)
        return buffer.array()
    }

    companion object {
        const val SIZE = 64
        const val VERSION = 1
        private val MAGIC = byteArrayOf('H'.code.toByte(), 'G'.code.toByte(), 'O'.code.toByte(), 0)
    }
}
