/*
 * Finds the map tiles at a fixed zoom of 20 that overlap a given area, downloads each one as a
 * TIFF over HTTP, saves it on disk and turns it into an NDVITile. getNDVITiles drives the flow.
 * computeTiles picks the tile indexes, then downloadTile fetches each one through getData, which
 * builds the address with getURL and runs a blocking OkHttp call. getURL changes currentIndex
 * across calls, so the server number chosen depends on earlier requests. Saved files go under
 * ndviTileDir, grouped by uuid, zoom, column and row.
 */
package com.ralranix.geomatics.map.utils

import android.util.Log

import com.vividsolutions.jts.geom.Coordinate
import com.xa.xdk.common.Res
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.map.bean.NDVITile
import com.ralranix.geomatics.utils.ndvi.TiffUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.MapView

object NDVIUtils {

    /**
     * Server number last used by getURL, cycling from 1 to 6; it starts at 0, so the first call
     * picks 1.
     */
    var currentIndex = 0

    /**
     * Time of the last rotation; getURL advances currentIndex only when the clock has moved past
     * it.
     */
    var currentTime = 0L
    private fun getURL(z: Int, x: Int, y: Int, uuid: String): String {
        val now = System.currentTimeMillis()
        // Rotate through tile servers 1..6
        if (now > currentTime) {
            // 0 or 6 maps to 1, 1 maps to 2, and so on, which keeps the index in 1..6. Two calls
            // within the same millisecond reuse the same server.
            currentIndex = currentIndex % 6 + 1
            currentTime = now
        }
        // The signature is appended straight after the row number, with no separator added here.
        val signature = GeoService.getSignature()
        return "https://tile$currentIndex.tiles.example/data/ndvi/$uuid/$z/$x/$y$signature"
    }

    private const val zoomLevel = 20

    fun getZoomLevel() = zoomLevel

    /**
     * Computed once, when the object is first used; because it is a var, it can be pointed
     * elsewhere before downloads begin.
     */
    var ndviTileDir = "${Res.context.getExternalFilesDir("")?.absolutePath}/ndvi"

    /**
     * Shared client for every tile request; the connection and the read each give up after two
     * seconds, which surfaces as an IOException from execute.
     */
    val httpClient = OkHttpClient.Builder()
        .addInterceptor(com.ralranix.cloud.util.HostMapping)
            .connectTimeout(2000, TimeUnit.MILLISECONDS)
            .readTimeout(2000, TimeUnit.MILLISECONDS)
            .build()

    @Throws(IOException::class)
    fun getData(z: Int, x: Int, y: Int, uuid: String): ByteArray? {
        val url = getURL(z, x, y, uuid)
        println("url: $url")
        return getData(url)
    }

    @Throws(IOException::class)
    fun getData(url: String?): ByteArray? {
        url ?: return null
        if (url.isEmpty()) return null
        val req = Request.Builder().url(url).build()
        val response = httpClient.newCall(req).execute()
        if (response.isSuccessful) {
            return response.body?.byteStream()?.readBytes()
        }
        return null
    }


    /**
     * 获取bound区域的NDVI tile
     */
    fun getNDVITiles(bound: List<LatLng>, map: MapView, uuid: String): List<NDVITile> {
        val tiles = mutableListOf<NDVITile>()
        // Tiles come back in the column-then-row order of computeTiles. Tiles that fail to
        // download are left out, so the result may be shorter than the index list, or empty.
        val tileIndexs = computeTiles(bound, map)
        tileIndexs.forEach { ndviIndex ->
            downloadTile(ndviIndex.toLong(), uuid)?.apply { tiles.add(this) }
        }
        return tiles
    }

    /**
     * Any exception, whether from the network, the disk or TIFF reading, is caught and turned into
     * null, so one bad tile does not stop the others.
     */
    private fun downloadTile(mapTileIndex: Long, uuid: String): NDVITile? {
        try {
            val zoom = MapTileIndex.getZoom(mapTileIndex)
            val y = MapTileIndex.getY(mapTileIndex)
            val x = MapTileIndex.getX(mapTileIndex)
            val path = "$ndviTileDir/$uuid/$zoom/$x/$y.tiff"
            val outputFile = File(path)
            // Nothing is written to disk when the server returns no data.
            val bytes = getData(zoom, x, y, uuid) ?: return null
            if (!outputFile.parentFile.exists()) {
                outputFile.parentFile.mkdirs()
            }
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }
            // Overwrites any earlier copy of the same tile.
            outputFile.writeBytes(bytes)
            Log.d("NDVI Download", "save tile /$zoom/$x/$y into db")
            return NDVITile().apply {
                this.z = zoom
                this.x = x
                this.y = y
                this.path = outputFile.absolutePath
                // Runs after path is set, because readTiff receives the tile itself.
                TiffUtils.readTiff(this)
            }
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the box corners clockwise from top-left, ending with top-left again so the ring is
     * closed, as JTS polygons require.
     */
    fun createBoundPoints(box: BoundingBox): List<ILatLng> {
        val points = mutableListOf<ILatLng>()
        val left = box.lonWest
        val top = box.latNorth
        val right = box.lonEast
        val bottom = box.latSouth
        points.add(LatLng(top, left))
        points.add(LatLng(top, right))
        points.add(LatLng(bottom, right))
        points.add(LatLng(bottom, left))
        points.add(LatLng(top, left))
        return points
    }

    /**
     * 计算bound区域的ndvi tile
     */
    fun computeTiles(bound: List<LatLng>, map: MapView): List<Long> {
        // Projects every point to planar coordinates around the first point. bound must be
        // non-empty and, as a polygon ring, closed with at least four points.
        val projection = SimpleProjection(bound[0])
        val points = bound.map {
            projection.GeoPoint2Point(it).run {
                Coordinate(x, y)
            }
        }
        val geometryFactory = JtsHelper.getGeometryFactory()
        val startPolygon = geometryFactory.createPolygon(points.toTypedArray())
        val envrov = startPolygon.envelopeInternal
        // These are corners of the polygon's bounding rectangle. The (minX, maxY) corner gives the
        // first tile column and row, and the (maxX, minY) corner gives the last.
        val ld = projection.Point2GeoPoint(envrov.minX, envrov.maxY)
        val ru = projection.Point2GeoPoint(envrov.maxX, envrov.minY)
        MapView.getTileSystem().run {
            var count = 0
            var startTileX = getTileXFromLongitude(ld.longitude, zoomLevel!!)
            var startTileY = getTileYFromLatitude(ld.latitude, zoomLevel!!)
            val endTileX = getTileXFromLongitude(ru.longitude, zoomLevel!!)
            val endTileY = getTileYFromLatitude(ru.latitude, zoomLevel!!)
            val tiles = mutableListOf<Long>()
            // Checks every tile in the inclusive column and row range. For example, columns 5..6
            // and rows 10..11 give four candidates.
            while (startTileX <= endTileX) {
                for (y in startTileY..endTileY) {
                    // Row y and y+1, and column x and x+1, give the tile's edge latitudes and
                    // longitudes, which are projected with the same origin as the area.
                    val minLatitude = getLatitudeFromTileY(y, zoomLevel!!)
                    val minLongitude = getLongitudeFromTileX(startTileX, zoomLevel!!)
                    val maxLatitude = getLatitudeFromTileY(y + 1, zoomLevel!!)
                    val maxLongitude = getLongitudeFromTileX(startTileX + 1, zoomLevel!!)
                    val ru = projection.GeoPoint2Point(LatLng(minLatitude, minLongitude))
                    val ld = projection.GeoPoint2Point(LatLng(maxLatitude, maxLongitude))
                    val points = arrayOf(
                            Coordinate(ru.x, ru.y),
                            Coordinate(ld.x, ru.y),
                            Coordinate(ld.x, ld.y),
                            Coordinate(ru.x, ld.y),
                            Coordinate(ru.x, ru.y)
                    )
                    val geometry = JtsHelper.getGeometryFactory().createPolygon(points)
                    // Only tiles whose square actually touches the area are kept, so rectangle
                    // corners that lie outside a non-rectangular area are skipped.
                    if (geometry.intersects(startPolygon)) {
                        count++
                        tiles.add(MapTileIndex.getTileIndex(zoomLevel!!, startTileX, y))
                    }
                }
                startTileX++
            }
            Log.d("NDVI", "level: $zoomLevel, tiles: $count")
            return tiles
        }
    }
}
