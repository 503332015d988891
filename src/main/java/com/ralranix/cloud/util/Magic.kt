/*
 * Computes the SHA-1 digest of a string and returns it as lowercase hexadecimal text.
 */
package com.ralranix.cloud.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Magic {

    @Throws(NoSuchAlgorithmException::class)
    fun sha1(str: String): String {
        val messageDigest = MessageDigest.getInstance("SHA1").apply {
            // Kotlin's toByteArray encodes with UTF-8 by default.
            update(str.toByteArray())
        }.digest()
        return toHexString(messageDigest, 0, messageDigest.size)
    }

    private fun toHexString(buffer: ByteArray, offset: Int, length: Int): String {
        val result = StringBuilder()
        for (i in offset until length + offset) {
            // Masking with 0xFF turns byte -1 into 255, giving "ff" rather than a sign-extended
            // "ffffffff".
            val str = Integer.toHexString(0xFF and buffer[i].toInt())
            // Integer.toHexString drops leading zeros, so 0x0A gives "a" and is padded here to
            // "0a".
            if (str.length < 2) {
                result.append("0")
                result.append(str)
            } else {
                result.append(str)
            }
        }
        return result.toString()
    }
}
