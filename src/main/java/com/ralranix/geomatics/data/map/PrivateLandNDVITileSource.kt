package com.ralranix.geomatics.data.map

import android.text.TextUtils

import com.ralranix.agri.map.osmdroid.tilesource.OsmTileSource
import com.ralranix.geomatics.cloud.GeoService

import org.osmdroid.util.MapTileIndex

/**
 * Builds tile URLs for one land's NDVI layer. The tile source is named "USER_" plus landUuid and
 * serves zoom levels 0 to 23 as 256 px png tiles.
 */
class PrivateLandNDVITileSource(private val landUuid:String):OsmTileSource(
        "USER_$landUuid", minLevel, maxLevel, tileSize, "png") {

    /**
     * Server number currently placed in the URL. It cycles from 1 to 6, and currentTime records
     * when it last changed.
     */
    var currentIndex = 0
    var currentTime = 0L
    private val baseTileUrl = "http://tileIndex.tiles.example/data/ndvi/"

    companion object{
        const val tileSize = 256
        const val minLevel = 0
        const val maxLevel = 23
    }

    override fun parse(mapTileIndex: Long): String {
        val ctm = System.currentTimeMillis()
        // rotate the tile server number through 1..6
        if(ctm>currentTime){
            // The counter moves forward at most once per millisecond. For example, 6%6+1 gives 1
            // and 2%6+1 gives 3.
            currentIndex = currentIndex%6+1
            currentTime = ctm
        }
        val zoom = MapTileIndex.getZoom(mapTileIndex)
        val y = MapTileIndex.getY(mapTileIndex)
        val x = MapTileIndex.getX(mapTileIndex)
        // No URL is built without a land id. Otherwise "Index" in the base URL is replaced by the
        // counter, and the land id, zoom/x/y path and GeoService signature are appended.
        return if(TextUtils.isEmpty(landUuid)){
            ""
        }else baseTileUrl
                .replace("Index",currentIndex.toString()) +
                landUuid+"/${zoom}/${x}/${y}"+ GeoService.getSignature()
    }
}
