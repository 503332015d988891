/*
 * Computes MD5 digests of a string or of a file's contents and returns them as hex text. Files are
 * read in 8 KB chunks that are fed to MessageDigest. getMD5(File) formats the digest through
 * BigInteger and md5 formats it byte by byte; both return an empty string when reading fails. The
 * string variant relies on HexString for its formatting.
 */
package com.ralranix.geomatics.utils

import com.ralranix.agri.operation.session.util.HexString
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Utils {
    fun getMD5(str: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes as UTF-8, so the same text gives the same hash whatever the
        // platform's default charset is.
        md5.update(str.toByteArray())
        return HexString.valueOf(md5.digest(), "")
    }

    /**
     * BigInteger drops leading zeros, so the result is padded back to 32 hex digits; on failure
     * it returns "".
     */
    fun getMD5(f: File): String {
        var bi: BigInteger? = null
        try {
            var buffer = ByteArray(8192)
            var len = 0
            val md = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(f)
            while ((fis.read(buffer).also { len = it }) != -1) {
                md.update(buffer, 0, len)
            }
            fis.close()
            val b = md.digest()
            bi = BigInteger(1, b)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return if (bi != null) bi.toString(16).padStart(32, '0') else ""
    }

    fun md5(file: File?): String {
        var md5 = ""
        // A null, missing or non-regular file, such as a directory, returns "" without hashing.
        if (null == file || !file.isFile || !file.exists()) {
            return md5
        }
        var `in`: FileInputStream? = null
        val buffer = ByteArray(8192)
        var len = 0
        try {
            val digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            while ((`in`.read(buffer).also { len = it }) != -1) {
                digest.update(buffer, 0, len)
            }
            val bytes = digest.digest()
            for (b in bytes) {
                // Masking with 0xFF maps the signed byte to 0..255, and the zero pad keeps two
                // digits per byte, e.g. byte 0x0A gives "0a" rather than "a".
                var temp = Integer.toHexString(b.toInt() and 0xFF)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                md5 += temp
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (null != `in`) {
                try {
                    `in`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return md5
    }
}
