/*
 * Adapts a string-building parse to osmdroid's OnlineTileSourceBase. The constructor normalises
 * the file ending and passes no base URLs. getTileURLString turns each tile index into the address
 * from parse, rewritten through HostMapping unless it is empty.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import com.ralranix.agri.map.core.tile.IMapTileSource
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase

/**
 * Base of the app's online tile sources for osmdroid: a subclass names its cache ([name]), zoom
 * range, tile size and file ending, and builds each tile's address in [parse]. An empty address
 * means the tile is not fetched.
 */
abstract class OsmTileSource(
    name: String,
    minLevel: Int,
    maxLevel: Int,
    tileSize: Int,
    fileNameEnding: String
) : OnlineTileSourceBase(
    name, minLevel, maxLevel, tileSize,
    // osmdroid appends the ending to cached file names as is, so it carries its dot
    if (fileNameEnding.startsWith(".")) fileNameEnding else ".$fileNameEnding",
    arrayOf()
), IMapTileSource {

    /**
     * The address of the tile with this osmdroid MapTileIndex (zoom, x, y).
     */
    abstract fun parse(mapTileIndex: Long): String

    /**
     * Called by osmdroid for each tile. An empty result skips HostMapping.rewrite and stays empty,
     * as in the private source's blank-user case.
     */
    override fun getTileURLString(pMapTileIndex: Long): String {
        // the HostMapping setting, as the app's HTTP clients carry it (osmdroid's downloader is none of them)
        return parse(pMapTileIndex).let { if (it.isEmpty()) it else com.ralranix.cloud.util.HostMapping.rewrite(it) }
    }
}
