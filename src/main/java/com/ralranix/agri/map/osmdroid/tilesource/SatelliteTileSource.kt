/*
 * Builds the download URL of each satellite base tile from osmdroid's packed tile index. Tiles are
 * 256-pixel JPEGs, served for zoom levels 0 through 22.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import org.osmdroid.util.MapTileIndex

/**
 * Satellite imagery (Google "s" layer, the same host as the road/label tiles); the base layer of
 * every map in the app.
 */
class SatelliteTileSource : OsmTileSource(name, minLevel, maxLevel, tileSize, fileNameEnding) {
    companion object {
        const val name = "google_satellite"
        const val minLevel = 0
        const val maxLevel = 22
        const val tileSize = 256
        const val fileNameEnding = "jpg"
    }

    private val baseTileUrl = "http://mt0.google.cn/vt/"

    /**
     * Unpacks zoom, x and y from the packed index into the query string. For example, zoom 3, x 5,
     * y 2 gives lyrs=s&x=5&y=2&z=3.
     */
    override fun parse(mapTileIndex: Long): String {
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        return "${baseTileUrl}lyrs=s&x=$x&y=$y&z=$zoom"
    }
}
