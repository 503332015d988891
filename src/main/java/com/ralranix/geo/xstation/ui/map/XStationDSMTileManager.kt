/*
 * Maps latitude and longitude to DSM elevation tiles, downloads tile data from an endpoint through
 * a session, caches it as files, and reads single altitude samples back from those files. Tiles
 * are addressed by x, y and level z through DSMTileSystem. getTileFile fixes the on-disk layout
 * that downloadTile and downloadArea write and that getAltitude and the skip check read.
 * downloadArea lists tiles with foreachTiles and fetches each one through downloadData. A tile
 * file is a 256-byte header followed by tileSize by tileSize four-byte samples, the layout both
 * getTileImageFileSize and getAltitude assume.
 */
package com.ralranix.geo.xstation.ui.map

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDSMTile
import com.ralranix.support.gis.dsm.DSMTile
import com.ralranix.support.gis.dsm.DSMTileSystem
import com.dorravia.support.geo.ILatLng
import java.io.File

/**
 * With the default rootDir, tile files live under /dsm/data.
 */
class XStationDSMTileManager(rootDir: String = "/dsm") {
    private val tileSystem = DSMTileSystem()
    private val dataDir = "$rootDir/data"

    fun getTile(lat: Double, lng: Double, level: Int): DSMTile {
        return tileSystem.latLngToTile(lat, lng, level).run {
            DSMTile().apply {
                x = this@run.x
                y = this@run.y
                z = level
            }
        }
    }

    fun getTiles(leftBottom: ILatLng, rightTop: ILatLng, level: Int): List<DSMTile> {
        return getTiles(leftBottom.latitude, leftBottom.longitude, rightTop.latitude, rightTop.longitude, level)
    }

    /**
     * The two corners may be given in any order because foreachTiles sorts them; tiles come back
     * row by row, starting from the top row.
     */
    fun getTiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int): List<DSMTile> {
        val tiles = ArrayList<DSMTile>()
        foreachTiles(lat1, lng1, lat2, lng2, level) { x, y ->
            tiles.add(DSMTile().apply {
                this.x = x
                this.y = y
                this.z = level
            })
        }
        return tiles
    }

    fun getTileFile(x: Int, y: Int, level: Int): File {
        // For example x=3, y=4, level=17 with the default root gives /dsm/data/17/3/4.dsm.
        return File("$dataDir/$level/$x/$y.dsm")
    }

    /**
     * Waits on the TCP call in downloadData, which has a 5000 ms timeout, and writes nothing when
     * no data comes back.
     */
    fun downloadTile(session: ISession, endPoint: IEndPoint, tile: DSMTile) {
        val start = System.currentTimeMillis()
        val file = getTileFile(tile.x, tile.y, tile.z)
        downloadData(session, endPoint, tile)
            ?.let { data ->
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                // writeBytes replaces any earlier contents, so a repeat download overwrites the
                // cached tile.
                file.writeBytes(data)
                val span = System.currentTimeMillis() - start
                // Skipping a zero span avoids dividing by zero; the rate is bytes*1000/ms/1024 in
                // KB/s, so 20480 bytes in 500 ms gives 40.0.
                if (span != 0L) {
                    println("download tile $tile - OK: ${data.size}bytes, ${span}ms, rate: ${FloatFormat.f1(data.size * 1000.0 / span / 1024.0)} KB/s")
                }
            }
    }

    fun downloadArea(session: ISession, endPoint: IEndPoint, lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int, downloadIfNotExist: Boolean = true, progressAction: (current: Int, total: Int) -> Unit) {
        val tiles = getTiles(lat1, lng1, lat2, lng2, level)
        val total = tiles.size
        var current = 0
        val start = System.currentTimeMillis()
        var sum = 0L
        tiles.forEach { tile ->
            try {
                println("download tile： $tile")
                val file = getTileFile(tile.x, tile.y, tile.z)
                // A tile is skipped only when its file exists with exactly the full expected size,
                // so a truncated file is fetched again.
                if (downloadIfNotExist) {
                    if (file.exists() && file.length() == getTileImageFileSize()) {
                        println("download tile $tile - SKIP")
                        return@forEach
                    }
                }

                // Progress is reported before each download; a skipped tile never advances
                // current, so the next tile reports the same number again.
                val next = current + 1
                progressAction(next, total)

                try {
                    downloadData(session, endPoint, tile)
                        ?.let { data ->
                            if (!file.parentFile.exists()) {
                                file.parentFile.mkdirs()
                            }
                            if (!file.exists()) {
                                file.createNewFile()
                            }
                            file.writeBytes(data)
                            sum += data.size
                        }
                        ?: return@forEach
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // the counter is not advanced when the tile returned no data
                current = next
            } catch (e: Exception) {
                println("download tile $tile - FAIL: ${e.message}")
            }
        }

        val span = System.currentTimeMillis() - start
        // sum counts only bytes written during this call, not tiles that were skipped.
        println("download tile OK: ${sum}bytes, ${span}ms, rate: ${FloatFormat.f1(sum * 1000.0 / span / 1024.0)} KB/s")
    }

    private fun downloadData(session: ISession, endPoint: IEndPoint, tile: DSMTile): ByteArray? {
        val cmd = XStationDSMTile()
        cmd.addParam("x", tile.x)
        cmd.addParam("y", tile.y)
        cmd.addParam("z", tile.z)
        val command = CommandManager.xstationCommand.getDSMTile(cmd)
        // The XStationDSMTile command carrying x, y and z is sent to endPoint over TCP with a 5000
        // ms timeout.
        val result = session
            .call(command)
            .timeout(5000)
            .setTo(endPoint)
            .tcpCall()
            .execute()

        // A null result and a null payload both map to null, which callers treat as nothing to
        // write.
        if (result == null) {
            println("result is null")
            return null
        }

        if (result.data == null) {
            println("data is null")
            return null
        }

        return result.data
    }

    fun getAltitude(lat: Double, lng: Double, level: Int): Float {
        val tile = getTile(lat, lng, level)
        // p is the sample's column and row inside the tile, in the same grid the file stores.
        val p = tileSystem.getPointInTile(lat, lng, level)
        val file = getTileFile(tile.x, tile.y, tile.z)
        if (!file.exists()) {
            // NaN marks a missing tile; callers must test it with isNaN because NaN never equals
            // itself.
            return Float.NaN
        }
        val bytes = ByteArray(4)
        file.inputStream()
            .use {
                // The offset skips the 256-byte header, then row-major four-byte samples: with a
                // tileSize of 256, pixel (3,2) starts at 256 + 12 + 2048 = 2316.
                val skip = 256 + p.x * 4 + p.y * tileSystem.tileSize * 4
                it.skip(skip.toLong())
                bytes[0] = it.read().toByte()
                bytes[1] = it.read().toByte()
                bytes[2] = it.read().toByte()
                bytes[3] = it.read().toByte()
            }

        // Decoding the four bytes into a float is left to the tile system, which sets the byte
        // order.
        val alt = tileSystem.byteArrayToFloat(bytes, 0)

        println("get altitude(): lat=${"%.7f".format(lat)}, lng=${"%.7f".format(lng)}, alt=${"%.2f".format(alt)}, tile=${tile}, pixel=${p}")

        return alt
    }

    /**
     * Corners are sorted per axis so either order works, and both ranges are inclusive: tiles
     * (5,9) and (7,8) give rows 8..9 and columns 5..7, six calls in all.
     */
    fun foreachTiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int, action: (x: Int, y: Int) -> Unit) {
        val tile1 = tileSystem.latLngToTile(lat1, lng1, level)
        val tile2 = tileSystem.latLngToTile(lat2, lng2, level)

        val topY: Int
        val rightX: Int
        val bottomY: Int
        val leftX: Int

        topY = if (tile1.y > tile2.y) tile2.y else tile1.y
        bottomY = if (tile1.y > tile2.y) tile1.y else tile2.y

        leftX = if (tile1.x > tile2.x) tile2.x else tile1.x
        rightX = if (tile1.x > tile2.x) tile1.x else tile2.x

        for (y in topY..bottomY) {
            for (x in leftX..rightX) {
                action(x, y)
            }
        }
    }

    fun getTileImageFileSize(): Long {
        // A 256-byte header plus tileSize squared four-byte samples; downloadArea requires this
        // exact length before it skips a tile.
        return (tileSystem.tileSize * 4 * tileSystem.tileSize + 256).toLong()
    }
}
