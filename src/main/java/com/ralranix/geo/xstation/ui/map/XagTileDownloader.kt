/*
 * Fetches one map tile over the connected X-Station TCP session, caches its bytes with an expiry
 * time, and decodes them into a Drawable. downloadTile unpacks the tile index, sends the request
 * with a 2.5 second timeout, and returns null when there is no session, when the reply carries no
 * data, or when any Exception is raised.
 */
package com.ralranix.geo.xstation.ui.map

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.util.Log
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationTile
import com.ralranix.geo.xstation.device.TCPSessionProxy
import com.ralranix.geo.xstation.device.XStationDataLooper
import org.osmdroid.config.Configuration
import org.osmdroid.config.IConfigurationProvider
import org.osmdroid.tileprovider.modules.CantContinueException
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex
import java.io.ByteArrayInputStream
import java.io.InputStream

class XagTileDownloader {

    /**
     * The tile is kept until now plus the override duration if one is set, otherwise plus the
     * extended duration and one week; with no override and an extended duration of 0, that gives
     * now + 604,800,000 ms.
     */
    private fun computeExpirationTime(): Long {
        val configuration: IConfigurationProvider = Configuration.getInstance()
        val cacheExpirationDuration =
            Configuration.getInstance().expirationOverrideDuration
        val now = System.currentTimeMillis()
        var keepUntil: Long
        keepUntil = cacheExpirationDuration ?: (configuration
            .expirationExtendedDuration + DateUtils.WEEK_IN_MILLIS)
        return now + keepUntil
    }

    @Throws(CantContinueException::class, CommandTimeoutException::class)
    fun downloadTile(
        mapTileIndex: Long,
        filesystemCache: IFilesystemCache,
        tileSource: OnlineTileSourceBase
    ): Drawable? {
        try {
            val session = TCPSessionProxy.session
            if (session == null) {
                println("背夹未连接")
                return null
            }
            // The zoom, x and y are all packed into the single Long index, so they are unpacked
            // here for the request parameters.
            val z = MapTileIndex.getZoom(mapTileIndex)
            val y = MapTileIndex.getY(mapTileIndex)
            val x = MapTileIndex.getX(mapTileIndex)

            val tRequest = XStationTile()
            Log.d("TCP", "request tile: /$z/$x/$y")
            tRequest.addParam("x", x)
            tRequest.addParam("y", y)
            tRequest.addParam("z", z)

            val request = XStationDataLooper.api.getTile(tRequest)

            // The reply is cast to XStationTile; a failed cast is caught below like any other
            // error.
            val response = session.call(request)
                .setTo(XStationDataLooper.endpoint)
                .tcpCall()
                .timeout(2500L)
                .execute() as XStationTile


            // With no tile bytes, nothing is cached.
            if (response.data == null) {
                return null
            }
            val inputStream: InputStream = ByteArrayInputStream(response.data)
            filesystemCache.saveFile(
                tileSource,
                mapTileIndex,
                inputStream,
                computeExpirationTime()
            )
            System.out.println("缓存瓦片:$tRequest")


            // saving the tile consumed the stream; rewind it for decoding
            inputStream.reset()
            return tileSource.getDrawable(inputStream)
        } catch (ex: Exception) {
            // Every Exception ends here and falls through to return null.
            ex.printStackTrace()
        }
        return null
    }
}
