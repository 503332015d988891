/*
 * Tile source that builds a road-label tile URL from each packed tile index, with a cache name
 * taken from the device language.
 */
package com.ralranix.geomatics.map.tile

import com.ralranix.agri.map.osmdroid.tilesource.OsmTileSource

import java.util.Locale

import org.osmdroid.util.MapTileIndex

class GoogleRoadTileSource() : OsmTileSource(name, minLevel, maxLevel, tileSize, fileNameEnding) {
    companion object {
        const val minLevel = 0
        const val maxLevel = 22
        const val lang = "en"
        const val tileSize = 256
        const val fileNameEnding = "google"
        var name: String

        init {
            val locale = Locale.getDefault()
            // Runs once when the class loads, so the name is fixed for the process; for example, a
            // French locale gives google_road_fr.
            name = "google_road_" + locale.language
        }
    }

    private val baseTileUrl = "http://mt0.google.cn/vt/"

    override fun parse(mapTileIndex: Long): String {
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // x, y and zoom come straight from the packed index, while both language parameters stay
        // fixed at lang.
        return "${baseTileUrl}lyrs=h&hl=$lang&gl=$lang&x=$x&y=$y&z=$zoom"
    }
}
