/*
 * Builds signed URLs for a user's private HD tiles. It spreads requests over six numbered hosts by
 * advancing currentIndex on each parse call, and its cache name is USER_ plus userUuid.
 */
package com.ralranix.geomatics.map.tile

import android.text.TextUtils

import com.ralranix.agri.map.osmdroid.tilesource.OsmTileSource
import com.ralranix.geomatics.cloud.GeoService

import org.osmdroid.util.MapTileIndex

class PrivateHDTileSource(private val userUuid: String) : OsmTileSource("USER_$userUuid",minLevel, maxLevel, tileSize, "png"){
    var currentIndex = 0
    var currentTime = 0L
    companion object{
        const val maxLevel = 23
        const val minLevel = 0
        const val tileSize = 256
    }
    private val baseTileUrl = "https://tileIndex.tiles-a.example/data/hmapV2/private/"
    override fun parse(mapTileIndex: Long): String {
        val time = System.currentTimeMillis()
        if (time > currentTime){
            // Cycles from 1 to 6: index 0 becomes 1, 3 becomes 4 and 6 wraps back to 1, while a
            // call in the same millisecond as the last keeps the current host.
            currentIndex = (currentIndex % 6 + 1)
            currentTime = time
        }
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // An empty userUuid produces an empty URL instead of a request.
        return if (TextUtils.isEmpty(userUuid)) {
            ""
        }else{
            "${baseTileUrl.replace("Index", currentIndex.toString())}${userUuid}/$zoom/$x/$y${GeoService.getSignature()}"
        }
    }

}
