/*
 * Converts between latitude/longitude, global pixels and tile indexes of the Web Mercator grid,
 * and decodes the float heights of tile files. Tile indexes and in-tile positions come from the
 * global pixel by integer division and remainder by tileSize, so every conversion agrees on which
 * tile holds a point.
 */
package com.ralranix.support.gis.dsm

import android.graphics.Point
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin

/**
 * The Web Mercator (XYZ) tile grid the DSM tiles use: at level z the world is 2^z by 2^z tiles of
 * tileSize by tileSize points, x growing east from -180° and y growing south from 85.05°. Pixel
 * coordinates are Int, which holds the whole world up to level 22.
 */
class DSMTileSystem {

    val tileSize: Int = 256

    /**
     * 1L shl level keeps the shift in Long; at level 10 the world is 256 × 1024 = 262144 pixels
     * wide.
     */
    private fun mapSize(level: Int): Double = tileSize.toDouble() * (1L shl level)

    private fun clip(value: Double, min: Double, max: Double) = value.coerceIn(min, max)

    /**
     * Global pixel of a position at the given level, rounded down.
     */
    fun latLngToPixel(lat: Double, lng: Double, level: Int): Point {
        val size = mapSize(level)
        // Latitude is clipped to the Mercator limits, where y reaches 0 or 1; at the poles the
        // logarithm would be infinite.
        val sinLat = sin(clip(lat, MIN_LATITUDE, MAX_LATITUDE) * PI / 180)
        val x = (clip(lng, MIN_LONGITUDE, MAX_LONGITUDE) + 180) / 360
        // Mercator y as a fraction of the map: 0 at the northern limit, 0.5 at the equator, 1 at
        // the southern limit.
        val y = 0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)
        return Point(
            clip(floor(x * size), 0.0, size - 1).toInt(),
            clip(floor(y * size), 0.0, size - 1).toInt()
        )
    }

    /**
     * Position of the north-west corner of a global pixel.
     */
    fun pixelToLatLng(pixelX: Int, pixelY: Int, level: Int): ILatLng {
        val size = mapSize(level)
        val x = pixelX / size - 0.5
        val y = 0.5 - pixelY / size
        // Inverse of the Mercator formula, with no clipping; pixel (0, 0) gives about 85.05°,
        // -180°.
        val lat = 90 - 360 * atan(exp(-y * 2 * PI)) / PI
        val lng = 360 * x
        return LatLng(lat, lng)
    }

    fun latLngToTile(lat: Double, lng: Double, level: Int): Point {
        val pixel = latLngToPixel(lat, lng, level)
        return Point(pixel.x / tileSize, pixel.y / tileSize)
    }

    /**
     * Global pixel of a tile's north-west corner.
     */
    fun tileToPixel(x: Int, y: Int): Point = Point(x * tileSize, y * tileSize)

    /**
     * Column and row of a position inside its tile, each 0 until tileSize.
     */
    fun getPointInTile(lat: Double, lng: Double, level: Int): Point {
        val pixel = latLngToPixel(lat, lng, level)
        // Example: global pixel (300, 520) is column 44, row 8 of tile (1, 2).
        return Point(pixel.x % tileSize, pixel.y % tileSize)
    }

    /**
     * Reads the little-endian IEEE 754 float at offset, as the tile files store heights.
     */
    fun byteArrayToFloat(src: ByteArray, offset: Int): Float {
        // Masking each byte with 0xff stops sign extension before the four bytes are joined, least
        // significant first.
        val bits = (src[offset].toInt() and 0xff) or
                ((src[offset + 1].toInt() and 0xff) shl 8) or
                ((src[offset + 2].toInt() and 0xff) shl 16) or
                ((src[offset + 3].toInt() and 0xff) shl 24)
        return java.lang.Float.intBitsToFloat(bits)
    }

    companion object {
        const val MIN_LATITUDE = -85.05112878
        const val MAX_LATITUDE = 85.05112878
        const val MIN_LONGITUDE = -180.0
        const val MAX_LONGITUDE = 180.0
    }
}
