package com.ralranix.geo.xstation.utils

import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.geo.xstation.device.TCPSessionProxy
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.ralranix.geo.xstation.ui.map.XagTileDownloader
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase

/**
 * Downloads the HD image tiles of a flight task's area from the XStation, zoom levels minZoom to
 * maxZoom, into the tile cache under tileSource's name (XagTileDownloader fetches and saves each).
 */
class HdTileDownloader(
    var tileSource: OnlineTileSourceBase,
    var cache: IFilesystemCache,
    var flightTask: FlightTaskNew,
    var minZoom: Int,
    var maxZoom: Int,
    var callback: Callback
) {
    /**
     * Held so that stop() can cancel the running download.
     */
    private var task: ProgressTask<Progress, Progress>? = null
    private val tileDownloader = XagTileDownloader()

    /**
     * Set by stop() so the loop ends before its next tile.
     */
    @Volatile
    private var stopped = false

    interface Callback {
        fun onStarted()
        fun onProgress(progress: Progress)
        fun onFailed(e: Throwable)
        fun onCompleted(progress: Progress)
    }

    class Progress {
        var total: Int = 0
        var progress: Int = 0
        var done: Int = 0
        var error: Int = 0

        val percent: Int
            get() {
                if (total <= 0) return 0
                return progress * 100 / total
            }
    }

    fun start() {
        stopped = false
        callback.onStarted()
        task = Task.progressTask { task: ProgressTask<Progress, Progress> ->
            // Without the image link no tile can come, so the download fails as a whole.
            val session = TCPSessionProxy.session
                ?: throw RuntimeException("图像传输通信未建立")
            if (!session.isOpened) {
                throw RuntimeException("图像传输通信未打开")
            }
            val progress = Progress()
            val tiles = computeTiles(flightTask, minZoom, maxZoom)
            progress.total = tiles.size
            task.publishProgress(progress)
            // One tile at a time; a failed tile is counted in error and the loop goes on.
            for (tile in tiles) {
                if (stopped) break
                val drawable = tileDownloader.downloadTile(tile, cache, tileSource)
                if (drawable != null) {
                    progress.done++
                } else {
                    progress.error++
                }
                progress.progress++
                task.publishProgress(progress)
            }
            progress
        }
            .progress {
                callback.onProgress(it)
            }
            .error {
                callback.onFailed(it)
            }
            .success {
                callback.onCompleted(it)
            }
            .start()
    }

    fun stop() {
        stopped = true
        task?.cancel()
    }

    companion object {
        /**
         * Indexes of the tiles touching the task's boundary polygon on every zoom level from
         * minZoom to maxZoom, lowest level first.
         */
        fun computeTiles(flight: FlightTaskNew, minZoom: Int, maxZoom: Int): List<Long> {
            val tiles = mutableListOf<Long>()
            for (zoom in minZoom..maxZoom) {
                tiles.addAll(DsmDownloader.computeTiles(flight, zoom))
            }
            return tiles
        }
    }
}
