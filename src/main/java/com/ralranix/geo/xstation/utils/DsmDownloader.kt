/*
 * Downloads DSM tiles that cover a flight task's boundary polygon over the TCP session and writes
 * each one to a file under the data directory. start() hands computeTiles and downloadTile to
 * download, which works through the tile list one tile at a time and reports counts through
 * Callback. stop() sets a volatile flag that the loop checks between tiles, then cancels the task.
 * computeTiles projects the boundary onto a plane and keeps only those tiles in the bounding-box
 * grid whose square intersects the polygon.
 */
package com.ralranix.geo.xstation.utils

import android.util.Log

import com.vividsolutions.jts.geom.Coordinate
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDSMTile
import com.ralranix.geo.xstation.device.TCPSessionProxy
import com.ralranix.geo.xstation.device.XStationDataLooper
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

import java.io.File

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.MapView

class DsmDownloader(
    var flightTask: FlightTaskNew,
    var level: Int = 20,
    var targetDir: String = Res.context.getExternalFilesDir("")?.absolutePath + "/dsm",
    var callback: Callback
) {
    private var task: ProgressTask<Progress, Progress>? = null

    /**
     * Volatile so that a write made by stop() is seen by the download loop, which reads the flag
     * through the stopped lambda and may run on another thread.
     */
    @Volatile
    private var stopRequested = false

    /**
     * Computed once at construction, so reassigning targetDir later does not change where
     * getTileFile reads or writes tiles.
     */
    private var dataDir = "$targetDir/data"

    interface Callback {
        fun onStarted()
        fun onProgress(progress: Progress)
        fun onFailed(e: Throwable)
        fun onCompleted(progress: Progress)
    }

    /**
     * The download loop mutates one instance in place and publishes that same object each time and
     * again as the result; progress counts attempted tiles, so done + error always equals
     * progress.
     */
    class Progress {
        var total: Int = 0
        var progress: Int = 0
        var done: Int = 0
        var error: Int = 0

        val percent: Int
            get() {
                if (total <= 0) return 0
                // Integer division truncates, so total 7 with progress 3 gives 300 / 7 = 42; a
                // total of zero returns 0 instead of dividing.
                return progress * 100 / total
            }

    }

    fun start() {
        stopRequested = false
        // The tile list is passed as a lambda, so computeTiles runs inside the task rather than on
        // the caller of start().
        task = download(callback, { computeTiles(flightTask, level) }, { stopRequested }, ::downloadTile)
    }

    fun stop() {
        stopRequested = true
        // task is null if start() was never called, and then only the flag is set.
        task?.cancel()
    }

    fun getTileFile(x: Int, y: Int, level: Int): File {
        // For x=5, y=9, level=20 the path is dataDir/20/5/9.dsm.
        return File("${dataDir}/${level}/$x/$y.dsm")
    }

    fun downloadTile(mapTileIndex: Long): Boolean {
        // a missing session is not caught here and fails the whole download
        val session = TCPSessionProxy.session
            ?: throw RuntimeException("图像传输通信未建立")
        // Any exception in this block, such as a closed session or a failed call, is printed and
        // becomes false, so the tile counts as an error and the loop goes on.
        try {
            if (!session.isOpened) {
                throw RuntimeException("图像传输通信未打开")
            }

            val zoom = MapTileIndex.getZoom(mapTileIndex)
            val tileY = MapTileIndex.getY(mapTileIndex)
            val tileX = MapTileIndex.getX(mapTileIndex)

            val params = XStationDSMTile()
            params.addParam("x", tileX)
            params.addParam("y", tileY)
            params.addParam("z", zoom)
            val command: XStationCommand<XStationDSMTile> = CommandManager.xstationCommand.getDSMTile(params)

            // Each tile request is a blocking TCP call to the looper endpoint, limited by
            // timeout(5000).
            val result =
                session.call(command).setTo(XStationDataLooper.endpoint).tcpCall()
                    .timeout(5000)
                    .execute()
            val imageBytes = result.data
            // A reply with null data returns false and writes no file.
            if (imageBytes != null) {
                //saveTile
                val file = getTileFile(tileX, tileY, zoom)
                // Creates the level/x directories the first time a tile lands in them.
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                // writeBytes replaces any earlier content, so downloading a tile again overwrites
                // its file.
                file.writeBytes(imageBytes)

                Log.d("DsmDownloader", "save tile /$zoom/$tileX/$tileY into db")

                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        /**
         * Fetches the tiles one at a time in a progress task until all are tried or stopped()
         * holds; a failed tile is counted in error instead of stopping the loop, and progress
         * counts every attempted tile. Shared with HdTileDownloader.
         */
        fun download(
            callback: Callback,
            tiles: () -> List<Long>,
            stopped: () -> Boolean,
            fetch: (Long) -> Boolean
        ): ProgressTask<Progress, Progress> {
            callback.onStarted()
            return Task.progressTask { task: ProgressTask<Progress, Progress> ->
                val progress = Progress()
                val list = tiles()
                progress.total = list.size
                // Publishes once with total set and zero progress, before any tile is fetched.
                task.publishProgress(progress)
                for (tile in list) {
                    // The flag is checked only between tiles, so a fetch already running finishes
                    // first, and the partial progress becomes the result.
                    if (stopped()) break
                    if (fetch(tile)) {
                        progress.done++
                    } else {
                        progress.error++
                    }
                    progress.progress++
                    task.publishProgress(progress)
                }
                progress
            }
                .progress { callback.onProgress(it) }
                .error { callback.onFailed(it) }
                .success { callback.onCompleted(it) }
                .start()
        }

        fun computeTiles(flight: FlightTaskNew, zoomLevel: Int = 20): List<Long> {
            // The projection is anchored at the first boundary point, so bounds needs at least one
            // point.
            val projection = SimpleProjection(flight.bounds[0])
            val points = mutableListOf<Coordinate>()
            flight.bounds.forEach {
                val p = projection.GeoPoint2Point(it)
                points.add(Coordinate(p.x, p.y))
            }
            //close the line string
            val start = projection.GeoPoint2Point(flight.bounds.first())
            points.add(Coordinate(start.x, start.y))
            val polygon = JtsHelper.getGeometryFactory().createPolygon(points.toTypedArray())
            val boundingBox = BoundingBox.fromGeoPoints(flight.bounds.map {
                GeoPoint(it.latitude, it.longitude)
            })

            val tileSystem = MapView.getTileSystem()

            val lEast = boundingBox.lonEast
            val lSouth = boundingBox.latSouth
            val lWest = boundingBox.lonWest
            val lNorth = boundingBox.latNorth

            /* Calculate TileSet */
            val lTileSet = mutableListOf<Long>()
            var tileCount = 0

            // Tile X grows eastward and tile Y grows southward, so both ranges run from west to
            // east and from north to south; for example, a box spanning 3 X columns and 4 Y rows
            // gives 12 candidate tiles.
            val lEastUpperTile = tileSystem.getTileXFromLongitude(lEast, zoomLevel)
            val lWestLowerTile = tileSystem.getTileXFromLongitude(lWest, zoomLevel)

            val lNorthUpperTile = tileSystem.getTileYFromLatitude(lNorth, zoomLevel)
            val lSouthLowerTile = tileSystem.getTileYFromLatitude(lSouth, zoomLevel)

            for (x in lWestLowerTile..lEastUpperTile)
                for (y in lNorthUpperTile..lSouthLowerTile) {
                    val pNorthLat = tileSystem.getLatitudeFromTileY(y, zoomLevel)
                    val pWestLon = tileSystem.getLongitudeFromTileX(x, zoomLevel)
                    val pSouthLat = tileSystem.getLatitudeFromTileY(y + 1, zoomLevel) /* y is from top so one Tile down means y+1 */
                    val pEastLon = tileSystem.getLongitudeFromTileX(x + 1, zoomLevel)

                    // convert those to point
                    val p1 = projection.GeoPoint2Point(LatLng(pNorthLat, pWestLon))
                    val p2 = projection.GeoPoint2Point(LatLng(pSouthLat, pEastLon))

                    // The corners of the tile square in the projected plane, built from its
                    // north-west corner p1 and its south-east corner p2: NW, NE, SE, SW, then NW
                    // again to close the ring.
                    val squarePoints = Array(5) { Coordinate() }
                    squarePoints[0] = Coordinate(p1.x, p1.y)
                    squarePoints[1] = Coordinate(p2.x, p1.y)
                    squarePoints[2] = Coordinate(p2.x, p2.y)
                    squarePoints[3] = Coordinate(p1.x, p2.y)
                    squarePoints[4] = Coordinate(p1.x, p1.y)
                    val tilePolygon = JtsHelper.getGeometryFactory().createPolygon(squarePoints)

                    // JTS intersects is also true when the shapes only touch, so tiles that just
                    // meet the polygon's edge are kept.
                    val intersect = tilePolygon.intersects(polygon)
                    if (intersect) {
                        // Packs zoom, x and y into one Long, which downloadTile unpacks with the
                        // MapTileIndex getters.
                        lTileSet.add(MapTileIndex.getTileIndex(zoomLevel, x, y))
                        tileCount++
                    }
                }
            Log.d("DSMs", "level: $zoomLevel, tiles: $tileCount")

            return lTileSet
        }
    }
}
