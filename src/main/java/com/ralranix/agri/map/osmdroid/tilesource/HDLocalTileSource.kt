/*
 * Builds HD tile addresses for osmdroid by rotating among six numbered hosts. Each parse call may
 * advance a counter, puts its number into the base address and appends zoom, x and y.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import org.osmdroid.util.MapTileIndex

/**
 * HD imagery kept on the device: tiles are downloaded ahead for a task area (or served by an
 * X-Station) into the tile cache under this source's name, and the map then reads them from
 * there. [parse] gives the HD server address the download uses.
 */
class HDLocalTileSource : OsmTileSource(name, minLevel, maxLevel, tileSize, "png") {
    /**
     * The constants live in the companion because the superclass constructor call needs them
     * before the instance exists.
     */
    companion object {
        const val name = "HD_LOCAL"
        const val minLevel = 0
        const val maxLevel = 23
        const val tileSize = 256
    }

    private var currentIndex = 0
    private var currentTime = 0L
    private val baseTileUrl = "https://tileIndex.tiles-b.example/data/hmap/"

    override fun parse(mapTileIndex: Long): String {
        val time = System.currentTimeMillis()
        // The counter advances at most once per millisecond, so parse calls in the same
        // millisecond reuse a host. It wraps from 6 to 1, and the first call moves it from 0 to 1.
        if (time > currentTime) {
            currentIndex = currentIndex % 6 + 1
            currentTime = time
        }
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // replace substitutes the host number for every Index in the base address, and the path
        // order is zoom, then x, then y.
        return "${baseTileUrl.replace("Index", currentIndex.toString())}$zoom/$x/$y"
    }
}
