/*
 * Gathers the tile indexes of a flight task over a range of zoom levels and hands them to
 * DsmDownloader.download, which runs the loop and reports through the callback. That call receives
 * three lambdas: one builds the tile list after checking the image link session, one reports the
 * stop flag, and one fetches a single tile. start() clears the flag and keeps the returned task.
 * stop() sets the flag and cancels that task.
 */
package com.ralranix.geo.xstation.utils

import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.geo.xstation.device.TCPSessionProxy
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.ralranix.geo.xstation.ui.map.XagTileDownloader
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase

/**
 * Downloads the HD image tiles of a flight task's area from the XStation, zoom levels minZoom to
 * maxZoom, into the tile cache under tileSource's name (XagTileDownloader fetches and saves each),
 * in DsmDownloader's tile loop, with its progress and callback.
 */
class HdTileDownloader(
    var tileSource: OnlineTileSourceBase,
    var cache: IFilesystemCache,
    var flightTask: FlightTaskNew,
    var minZoom: Int,
    var maxZoom: Int,
    var callback: DsmDownloader.Callback
) {
    /**
     * Held so that stop() can cancel the running download.
     */
    private var task: ProgressTask<DsmDownloader.Progress, DsmDownloader.Progress>? = null
    private val tileDownloader = XagTileDownloader()

    /**
     * Set by stop() so the loop ends before its next tile.
     */
    @Volatile
    private var stopped = false

    fun start() {
        // Cleared here so a downloader that was stopped earlier can run again, because the stop
        // lambda below reads this flag.
        stopped = false
        // The last lambda treats a tile as fetched when XagTileDownloader.downloadTile returns
        // non-null, and returns false for it otherwise.
        task = DsmDownloader.download(callback, {
            // Without the image link no tile can come, so the download fails as a whole.
            val session = TCPSessionProxy.session
                ?: throw RuntimeException("图像传输通信未建立")
            // A session that exists but is closed also fails, with its own message.
            if (!session.isOpened) {
                throw RuntimeException("图像传输通信未打开")
            }
            computeTiles(flightTask, minZoom, maxZoom)
        }, { stopped }) { tileDownloader.downloadTile(it, cache, tileSource) != null }
    }

    fun stop() {
        stopped = true
        // Before the first start() there is no task, so only the flag is set.
        task?.cancel()
    }

    companion object {
        /**
         * Indexes of the tiles touching the task's boundary polygon on every zoom level from
         * minZoom to maxZoom, lowest level first.
         */
        fun computeTiles(flight: FlightTaskNew, minZoom: Int, maxZoom: Int): List<Long> {
            val tiles = mutableListOf<Long>()
            // The levels are appended one after another with no de-duplication. For example,
            // minZoom 15 and maxZoom 17 give the level-15 tiles, then 16, then 17. When minZoom is
            // greater than maxZoom the range is empty and so is the list.
            for (zoom in minZoom..maxZoom) {
                tiles.addAll(DsmDownloader.computeTiles(flight, zoom))
            }
            return tiles
        }
    }
}
