/*
 * Builds per-user HD tile addresses the same way as the shared HD source: it rotates among six
 * numbered hosts and adds the user id as a path segment before zoom, x and y. A blank id yields no
 * address.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import android.text.TextUtils
import org.osmdroid.util.MapTileIndex

/**
 * The signed-in user's private HD imagery, keyed by [userGuid]; the cache name carries the id so
 * users never share cached tiles.
 */
class HDPrivateTileSource(private val userGuid: String) :
    OsmTileSource("HD_USER_$userGuid", minLevel, maxLevel, tileSize, "png") {
    companion object {
        const val minLevel = 0
        const val maxLevel = 23
        const val tileSize = 256
    }

    private var currentIndex = 0
    private var currentTime = 0L
    private val baseTileUrl = "https://tileIndex.tiles-a.example/data/hmapV2/private/"

    override fun parse(mapTileIndex: Long): String {
        // No user, no tiles.
        if (TextUtils.isEmpty(userGuid)) {
            return ""
        }
        val time = System.currentTimeMillis()
        if (time > currentTime) {
            // Steps the server number 1..6 to spread requests across hosts.
            currentIndex = currentIndex % 6 + 1
            currentTime = time
        }
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // The id comes before the tile path. For example, zoom 15, x 27000 and y 13000 end the
        // address with the id followed by /15/27000/13000.
        return "${baseTileUrl.replace("Index", currentIndex.toString())}$userGuid/$zoom/$x/$y"
    }
}
