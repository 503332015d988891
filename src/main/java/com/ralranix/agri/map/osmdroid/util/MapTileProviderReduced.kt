/*
 * Serves one overlay's tiles by asking a SQL tile cache first and a network downloader second. The
 * downloader stores what it fetches through this provider's own SqlTileWriter. The writer is
 * created with the provider and released in detach, before the parent tears down its providers.
 */
package com.ralranix.agri.map.osmdroid.util

import android.content.Context
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.MapTileDownloader
import org.osmdroid.tileprovider.modules.MapTileSqlCacheProvider
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver

/**
 * A lighter MapTileProviderBasic for overlay layers: only the SQL tile cache and the network
 * downloader (which writes into that cache), without the asset and archive providers.
 */
class MapTileProviderReduced(context: Context, tileSource: ITileSource) :
    MapTileProviderArray(tileSource, SimpleRegisterReceiver(context)) {

    private val tileWriter = SqlTileWriter()

    init {
        // A second receiver instance, separate from the one handed to the parent constructor, goes
        // to the cache provider.
        val registerReceiver = SimpleRegisterReceiver(context)
        // The cache answers first; the downloader is asked only for tiles it lacks.
        mTileProviderList.add(MapTileSqlCacheProvider(registerReceiver, tileSource))
        mTileProviderList.add(MapTileDownloader(tileSource, tileWriter, NetworkAvailabliltyCheck(context)))
    }

    override fun detach() {
        tileWriter.onDetach()
        super.detach()
    }
}
