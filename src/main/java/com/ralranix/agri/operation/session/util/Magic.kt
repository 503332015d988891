/*
 * Computes an HMAC-SHA1 digest of a string under a string key, both encoded as UTF-8, returning
 * the 20-byte MAC or null.
 */
package com.ralranix.agri.operation.session.util

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Magic {
    fun HmacSHA1(key: String, datas: String): ByteArray? {
        var res: ByteArray? = null
        val UTF_8 = "UTF-8"
        try {
            val secret = SecretKeySpec(key.toByteArray(Charset.forName(UTF_8)), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(secret)
            res = mac.doFinal(datas.toByteArray(Charset.forName(UTF_8)))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return res
    }
}
