package com.ralranix.geo.xstation.ui.map

import android.content.Context
import org.osmdroid.tileprovider.IMapTileProviderCallback
import org.osmdroid.tileprovider.IRegisterReceiver
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider
import org.osmdroid.tileprovider.modules.MapTileSqlCacheProvider
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver
import org.osmdroid.util.MapTileAreaBorderComputer
import org.osmdroid.util.MapTileAreaZoomComputer

/**
 * Tile provider that chains the SQL tile cache, archive files and the X-Station tile downloader,
 * and manages which tiles the memory cache keeps.
 */
class XagMapTileProviderBasic(
    pRegisterReceiver: IRegisterReceiver,
    mNetworkAvailabilityCheck: INetworkAvailablityCheck?,
    tileSource: ITileSource,
    context: Context,
    writer: IFilesystemCache?
) : MapTileProviderArray(tileSource, pRegisterReceiver), IMapTileProviderCallback {
    private var tileWriter: IFilesystemCache? = null
    private val mNetworkAvailabilityCheck: INetworkAvailablityCheck?

    /**
     * Creates a [XagMapTileProviderBasic] with:
     *
     *  * a [SimpleRegisterReceiver]
     *  * a [NetworkAvailabliltyCheck]
     *  * a [SqlTileWriter] as tile writer
     *
     */

    constructor(context: Context) : this(context, TileSourceFactory.DEFAULT_TILE_SOURCE) {}
    constructor(context: Context, tileSource: ITileSource) : this(
        SimpleRegisterReceiver(context),
        NetworkAvailabliltyCheck(context),
        tileSource,
        context,
        null
    )

    /**
     * Use this constructor to provide additional caching options that are not available
     * through the [Configuration]
     */

    constructor(context: Context, tileSource: ITileSource, cacheWriter: IFilesystemCache) : this(
        SimpleRegisterReceiver(context),
        NetworkAvailabliltyCheck(context),
        tileSource,
        context,
        cacheWriter
    )

    init {
        // A null writer falls back to a new SqlTileWriter, so tileWriter is non-null until detach;
        // the downloader below relies on that through the non-null assertion.
        tileWriter = writer ?: SqlTileWriter()
        this.mNetworkAvailabilityCheck = mNetworkAvailabilityCheck
        // this is at the top of the list
        val cacheProvider = MapTileSqlCacheProvider(
            pRegisterReceiver, tileSource
        )
        // Providers are queried in list order, so the local SQL cache answers first, then archive
        // files, and the network downloader is tried last.
        mTileProviderList.add(cacheProvider)
        // archive file cache
        val fileArchiveProvider = MapTileFileArchiveProvider(
            pRegisterReceiver,
            tileSource
        )
        mTileProviderList.add(fileArchiveProvider)
        // download tiles layer
        val downloaderProvider = XagMapTileDownloader(
            tileSource, tileWriter!!
        )
        // The osmdroid downloader is replaced so tiles are fetched over the device TCP session
        // rather than HTTP.
        val xArgDownloader = XagTileDownloader()
        downloaderProvider.setTileDownloader(xArgDownloader)
        mTileProviderList.add(downloaderProvider)

        // protect the tiles one zoom level below the visible range
        getTileCache().protectedTileComputers
            .add(MapTileAreaZoomComputer(-1))

        // protect tiles that are next to the borders of the visible range
        getTileCache().protectedTileComputers
            .add(MapTileAreaBorderComputer(1))
        // don't grow the cache capacity automatically
        getTileCache().setAutoEnsureCapacity(false)

        // With stressedMemory false the cache is not under memory pressure, so protected tiles are
        // kept rather than evicted.
        getTileCache().setStressedMemory(false)
        // Only the local sources feed the pre-cache, so pre-caching never triggers a network
        // request.
        getTileCache().preCache.addProvider(cacheProvider)
        getTileCache().preCache.addProvider(fileArchiveProvider)

        // keep the tiles this provider currently holds in the cache
        getTileCache().protectedTileContainers
            .add(this)
    }

    override fun getTileWriter(): IFilesystemCache? = tileWriter

    /**
     * The writer is released before the providers are detached, and cleared so getTileWriter
     * returns null afterwards.
     */
    override fun detach() {
        if (tileWriter != null) {
            tileWriter!!.onDetach()
        }
        tileWriter = null
        super.detach()
    }

    /**
     * Downgraded mode means no data connection is allowed, so only cached and archived tiles can
     * be served.
     */
    override fun isDowngradedMode(): Boolean = !useDataConnection()

}
