/*
 * Builds signed URLs for one land parcel's private HD tiles. It rotates over six numbered hosts on
 * each parse call and names its cache USER_ plus landUuid.
 */
package com.ralranix.geomatics.map.tile

import android.text.TextUtils

import com.ralranix.agri.map.osmdroid.tilesource.OsmTileSource
import com.ralranix.geomatics.cloud.GeoService

import org.osmdroid.util.MapTileIndex

class PrivateLandHDTileSource(private val landUuid: String) : OsmTileSource("USER_$landUuid",minLevel, maxLevel, tileSize, "png"){
    var currentIndex = 0
    var currentTime = 0L
    companion object{
        const val maxLevel = 23
        const val minLevel = 0
        const val tileSize = 256
    }
    private val baseTileUrl = "https://tileIndex.tiles-b.example/data/hmap/private/"
    override fun parse(mapTileIndex: Long): String {
        val time = System.currentTimeMillis()
        if (time > currentTime){
            // Cycles from 1 to 6: index 0 becomes 1 and 6 wraps to 1, while calls within the same
            // millisecond reuse the current value.
            currentIndex = (currentIndex % 6 + 1)
            currentTime = time
        }
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // An empty landUuid produces an empty URL instead of a request.
        return if (TextUtils.isEmpty(landUuid)) {
            ""
        }else{
            "${baseTileUrl.replace("Index", currentIndex.toString())}${landUuid}/${zoom}/${x}/${y}${GeoService.getSignature()}"
        }
    }

}
