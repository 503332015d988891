/*
 * Hashes the timestamp, a random noise value and the client secret through Magic.sha1 to produce a
 * signature string.
 */
package com.ralranix.cloud.gis

import com.ralranix.cloud.util.Magic
import java.security.NoSuchAlgorithmException
import java.util.Random

class TileSignature {
    companion object {
        private val random = Random()

        @Throws(NoSuchAlgorithmException::class)
        fun getSignature(clientId: String, clientSecret: String, timestamp: Long): String {
            // Noise is the timestamp followed by a value from 0 to 65534, so timestamp 1000 and
            // draw 42 give noise 100042 and raw 1000100042 plus the secret.
            val noise = timestamp.toString() + random.nextInt(0xffff).toString()

            val raw = "$timestamp$noise$clientSecret"
            return Magic.sha1(raw)
        }
    }
}
