/*
 * Builds the download URL of each road and label overlay tile from osmdroid's packed tile index,
 * with the language and region fixed in the query. Tiles are 256-pixel PNGs for zoom 0 through 22.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import org.osmdroid.util.MapTileIndex

/**
 * Road and place-name overlay in Chinese (Google "h" layer, transparent PNG) drawn over the
 * satellite base; GoogleRoadTileSource is its counterpart for other languages.
 */
class StreetTileSource : OsmTileSource(name, minLevel, maxLevel, tileSize, fileNameEnding) {
    companion object {
        const val name = "google_street_zh"
        const val minLevel = 0
        const val maxLevel = 22
        const val lang = "zh-CN"
        const val tileSize = 256
        const val fileNameEnding = "png"
    }

    private val baseTileUrl = "http://mt0.google.cn/vt/"

    /**
     * Zoom 3, x 5, y 2 gives the query lyrs=h&hl=zh-CN&gl=cn&x=5&y=2&z=3.
     */
    override fun parse(mapTileIndex: Long): String {
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        return "${baseTileUrl}lyrs=h&hl=$lang&gl=cn&x=$x&y=$y&z=$zoom"
    }
}
