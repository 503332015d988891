/*
 * Downloads one DSM tile per call over a blocking HttpURLConnection, so callers run it off the
 * Android main thread. baseUrl is a single static setting shared by every instance.
 */
package com.ralranix.support.gis.dsm

import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches DSM tile data over HTTP as baseUrl/z/x/y.dsm, the same z/x/y layout the tiles are
 * saved in. No server is set by default: with baseUrl null nothing is fetched.
 */
class DSMService {

    /**
     * The tile bytes, or null when no server is set or it does not answer 200.
     */
    fun getData(z: Int, x: Int, y: Int): ByteArray? {
        val base = baseUrl ?: return null
        // trimEnd removes trailing slashes, so a base given with or without one yields one
        // separator; z = 15, x = 100, y = 200 gives base/15/100/200.dsm.
        val connection = URL("${base.trimEnd('/')}/$z/$x/$y.dsm").openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Reading responseCode sends the request; the 10 s limits apply to connecting and to
            // each read, and I/O errors propagate.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.use { it.readBytes() }
            } else {
                null
            }
        } finally {
            // Runs whether the body was read, skipped or failed.
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000

        /**
         * Root URL of the DSM tile server.
         */
        @JvmStatic
        var baseUrl: String? = null
    }
}
