/*
 * Turns latitude/longitude rectangles into tile indices at a zoom level and manages one raw DSM
 * data file and one PNG image per tile, at data/level/x/y.dsm and image/level/x/y.png under the
 * root directory. foreachTiles enumerates the tile rectangle; getTiles and getTileFiles collect
 * it, and the download and rebuild methods walk those tile files, fetching bytes through the
 * service or rendering through the renderer. A data file is treated as complete only when its
 * length equals tileImageFileSize. getAltitude reads one 4-byte value straight from a tile's data
 * file.
 */
package com.ralranix.support.gis.dsm

import com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter
import com.dorravia.support.geo.ILatLng
import java.io.File
import java.io.FileInputStream

class DsmTileManager(rootDir: String = "/dsm") {

    /**
     * dataDir and imageDir are built from the constructor argument, so assigning this property
     * later does not move where tiles are read or written.
     */
    var rootDir: String = rootDir

    private val tileSystem: DSMTileSystem = DSMTileSystem()

    private val dataDir: String = "$rootDir/data"

    private val imageDir: String = "$rootDir/image"

    private val service: DSMService = DSMService()

    private val renderer: DSMRenderer = DSMRenderer()

    /**
     * Expected length of a complete data file: 4 bytes per point for tileSize × tileSize points,
     * plus a 256-byte header. For example, a tileSize of 256 gives 256*4*256+256 = 262400 bytes.
     */
    val tileImageFileSize: Long
        get() {
            return (tileSystem.tileSize * 4 * tileSystem.tileSize + 256).toLong()
        }

    fun getTile(lat: Double, lng: Double, level: Int): DSMTile {
        val point = tileSystem.latLngToTile(lat, lng, level)
        return DSMTile().apply {
            x = point.x
            y = point.y
            z = level
        }
    }

    fun getTiles(leftBottom: ILatLng, rightTop: ILatLng, level: Int): List<DSMTile> {
        return getTiles(leftBottom.latitude, leftBottom.longitude, rightTop.latitude, rightTop.longitude, level)
    }

    /**
     * Tiles come out in foreachTiles order: row by row in y, with x varying fastest.
     */
    fun getTiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int): List<DSMTile> {
        val list = mutableListOf<DSMTile>()
        foreachTiles(lat1, lng1, lat2, lng2, level) { x, y ->
            val tile = DSMTile().apply {
                this.x = x
                this.y = y
                this.z = level
            }
            list.add(tile)
        }
        return list
    }

    fun getTileFiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int): List<DSMTileFile> {
        val list = mutableListOf<DSMTileFile>()
        foreachTiles(lat1, lng1, lat2, lng2, level) { x, y ->
            val tileFile = getTileFile(x, y, level)
            list.add(tileFile)
        }
        return list
    }

    /**
     * Only builds paths and metadata; nothing on disk is checked or created here. The origin
     * coordinates come from the tile's pixel origin, which tileToPixel returns and pixelToLatLng
     * converts back at this level.
     */
    fun getTileFile(x: Int, y: Int, level: Int): DSMTileFile {
        val dataFile = File("$dataDir/$level/$x/$y.dsm")
        val imageFile = File("$imageDir/$level/$x/$y.png")
        val originPixel = tileSystem.tileToPixel(x, y)
        val originLatLng = tileSystem.pixelToLatLng(originPixel.x, originPixel.y, level)
        return DSMTileFile().apply {
            originLat = originLatLng.latitude
            originlng = originLatLng.longitude
            this.z = level
            this.x = x
            this.y = y
            this.imageFile = imageFile
            this.dataFile = dataFile
        }
    }

    fun isTileFileExist(x: Int, y: Int, level: Int): Boolean {
        return getTileFile(x, y, level).isDataFileExist
    }

    /**
     * Each tile is handled in its own try, so one failure is printed and the loop moves on. action
     * receives (tiles written so far, total tiles in the area). Skipped tiles, tiles with null
     * data and failed tiles do not advance the count, so it can finish below max.
     */
    fun downloadArea(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        level: Int,
        downloadIfNotExist: Boolean = true,
        action: (Int, Int) -> Unit
    ) {
        val tiles = getTileFiles(lat1, lng1, lat2, lng2, level)
        val max = tiles.size
        var index = 0
        tiles.forEach { file ->
            try {
                val startTime = System.currentTimeMillis()
                val z = file.z
                val x = file.x
                val y = file.y
                val dataFile = file.dataFile
                if (dataFile != null) {
                    // With downloadIfNotExist true, a tile is skipped only if its file exists and
                    // has exactly the expected length. A short or oversized file is fetched again;
                    // with the flag false, every tile is fetched.
                    if (downloadIfNotExist && dataFile.exists() && dataFile.length() == tileImageFileSize) {
                        println("download tile $file - SKIP")
                    } else {
                        val data = service.getData(z, x, y)
                        if (data != null) {
                            // Parent directories are created first so the write below has a folder
                            // to land in.
                            if (!dataFile!!.parentFile.exists()) {
                                dataFile!!.parentFile.mkdirs()
                            }
                            if (!dataFile!!.exists()) {
                                dataFile!!.createNewFile()
                            }
                            dataFile!!.writeBytes(data)
                            val endTime = System.currentTimeMillis()
                            val costTime = endTime - startTime
                            println("download tile $file - OK: ${data.size}bytes, ${costTime}ms")
                            index++
                            action(index, max)
                        }
                    }
                }
            } catch (ex: Exception) {
                println("download tile $file - FAIL: ${ex.message}")
            }
        }
    }

    /**
     * Always fetches and overwrites, with no length check. There is no try here, so service or
     * file errors reach the caller.
     */
    fun downloadTile(tile: DSMTile) {
        val tileFile = getTileFile(tile.x, tile.y, tile.z)
        val z = tile.z
        val x = tile.x
        val y = tile.y
        val dataFile = tileFile.dataFile ?: return
        val data = service.getData(z, x, y)
        if (data != null) {
            if (!dataFile!!.parentFile.exists()) {
                dataFile!!.parentFile.mkdirs()
            }
            if (!dataFile!!.exists()) {
                dataFile!!.createNewFile()
            }
            dataFile!!.writeBytes(data)
        }
    }

    /**
     * Returns false without rendering when either path is null, the data file is missing, or its
     * length is not tileImageFileSize. It returns true once saveImage returns.
     */
    fun rebuildImage(t: DSMTile, filter: DSMRenderer.Filter = SimpleDsmImageFilter()): Boolean {
        val tileFile = getTileFile(t.x, t.y, t.z)
        val dataFile = tileFile.dataFile ?: return false
        val imageFile = tileFile.imageFile ?: return false
        if (!dataFile!!.exists()) {
            return false
        }
        val size = dataFile!!.length()
        if (size != tileImageFileSize) {
            return false
        }
        renderer.saveImage(dataFile!!, imageFile!!, filter)
        return true
    }

    /**
     * Follows the same pattern as downloadArea: per-tile try, and progress counted only for tiles
     * actually rendered.
     */
    fun rebuildImages(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        level: Int,
        filter: DSMRenderer.Filter = SimpleDsmImageFilter(),
        action: (Int, Int) -> Unit
    ) {
        val tiles = getTileFiles(lat1, lng1, lat2, lng2, level)
        val max = tiles.size
        var index = 0
        tiles.forEach { file ->
            try {
                val startTime = System.currentTimeMillis()
                // return@forEach ends only this tile's lambda, so the loop continues with the next
                // tile and no progress is reported.
                val dataFile = file.dataFile ?: return@forEach
                val imageFile = file.imageFile ?: return@forEach
                if (!dataFile.exists()) {
                    println("renderer tile $file - SKIP: data not found")
                } else {
                    val size = dataFile!!.length()
                    if (size != tileImageFileSize) {
                        println(
                            "renderer tile $file - " +
                                    "SKIP: ${dataFile!!.length()} is invalid data size"
                        )
                    } else {
                        renderer.saveImage(dataFile!!, imageFile!!, filter)
                        val endTime = System.currentTimeMillis()
                        val costTime = endTime - startTime
                        println("renderer tile $file - OK: ${costTime}ms")
                        index++
                        action(index, max)
                    }
                }
            } catch (ex: Exception) {
                println("renderer tile $file - FAIL: ${ex.message}")
            }
        }
    }

    /**
     * The two corners may be given in any order, because min and max are taken per axis. For
     * example, tile x values 5 and 3 give 3..5. The ranges are inclusive, so two points in the
     * same tile still visit that one tile.
     */
    fun foreachTiles(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        level: Int,
        action: (Int, Int) -> Unit
    ) {
        val tileMin = tileSystem.latLngToTile(lat1, lng1, level)
        val tileMax = tileSystem.latLngToTile(lat2, lng2, level)
        val minX = if (tileMin.x <= tileMax.x) tileMin.x else tileMax.x
        val minY = if (tileMin.y <= tileMax.y) tileMin.y else tileMax.y
        val maxX = if (tileMin.x <= tileMax.x) tileMax.x else tileMin.x
        val maxY = if (tileMin.y <= tileMax.y) tileMax.y else tileMin.y
        for (y in minY..maxY) {
            for (x in minX..maxX) {
                action(x, y)
            }
        }
    }

    /**
     * Returns NaN when the tile's data file is absent. Otherwise it returns the value stored at
     * the point's pixel inside its tile.
     */
    fun getAltitude(lat: Double, lng: Double, level: Int): Float {
        val tile = getTile(lat, lng, level)
        val tileFile = getTileFile(tile.x, tile.y, tile.z)
        val pointInTile = tileSystem.getPointInTile(lat, lng, level)
        val dataFile = tileFile.dataFile
        if (dataFile == null || !dataFile.exists()) {
            return Float.NaN
        }
        // The row-major index within the tile. For example, pixel (10, 2) with tileSize 256 gives
        // 10 + 2*256 = 522, which means skipping 256 + 522*4 = 2344 bytes.
        val pos = pointInTile.x + pointInTile.y * tileSystem.tileSize
        val headSize = 256
        val bytes = ByteArray(4)
        // each point is a 4-byte float stored after the header
        FileInputStream(dataFile).use { input ->
            input.skip((headSize + pos * 4).toLong())
            bytes[0] = input.read().toByte()
            bytes[1] = input.read().toByte()
            bytes[2] = input.read().toByte()
            bytes[3] = input.read().toByte()
        }
        // The four bytes are decoded by the tile system's converter, in the order they were read
        // from the file.
        val result = tileSystem.byteArrayToFloat(bytes, 0)
        val str_lat = String.format("%.7f", lat)
        val str_lng = String.format("%.7f", lng)
        val str_alt = String.format("%.2f", result)
        println("get altitude(): lat=$str_lat, lng=$str_lng, alt=$str_alt, tile=$tile, pixel=$pointInTile")
        return result
    }
}
