/*
 * Computes MD5 digests as hex text, either of a string or of a file's contents. Both file methods
 * stream the file through MessageDigest in 8192-byte blocks, but they differ in how they build the
 * hex and in what they check first. Both return an empty string instead of throwing when reading
 * fails.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.agri.operation.session.util.HexString
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Description: MD5加密算法
 */
object MD5Utils {
    /**
     * String进行MD5
     * @param str String
     * @return String
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getMD5(str: String): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.run {
            // Kotlin's toByteArray encodes as UTF-8, so the same text hashes the same on any
            // device.
            digest.update(str.toByteArray())
            val hex = digest.digest()
            return HexString.valueOf(hex, "")
        }
    }

    /**
     * File进行MD5：
     * @param f File
     * @return String
     */
    fun getMD5(f: File): String {
        // Stays null when the digest or the read fails; that null becomes an empty string at the
        // end.
        var digest: BigInteger? = null
        try {
            val buffer = ByteArray(8192)
            var len = 0
            val md = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(f)
            while (fis.read(buffer).also({ len = it }) != -1) {
                md.update(buffer, 0, len)
            }
            fis.close()
            val b = md.digest()
            // BigInteger drops leading zeros, so the hash is padded back to 32 characters
            // below, matching md5(). For example, a digest starting with 0x0a gives "0a..." here.
            digest = BigInteger(1, b)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return digest?.toString(16)?.padStart(32, '0') ?: ""
    }

    /**
     * File进行MD5：
     * @param file File
     * @return String
     */
    fun md5(file: File?): String {
        // Null, missing and directory inputs return an empty string before any stream is opened.
        if (file == null
            || !file.isFile
            || !file.exists()
        )
            return ""
        var digestInputStream: FileInputStream? = null
        val buffer = ByteArray(8192)
        var length = 0
        var md5 = ""

        try {
            val alg = MessageDigest.getInstance("MD5")
            digestInputStream = FileInputStream(file)
            while (digestInputStream.read(buffer).also { length = it } != -1) {
                alg.update(buffer, 0, length)
            }

            val dd = alg.digest()

            // Each byte is masked to 0..255 and written as two hex digits, giving 32 characters in
            // all; a byte of -1 becomes "ff" and a byte of 10 becomes "0a".
            for (b in dd) {
                var oneNumber = Integer.toHexString(b.toInt() and 0xff)
                if (oneNumber.length == 1)
                    oneNumber = "0$oneNumber"
                md5 += oneNumber
            }

        } catch (e: Exception) {
            // A failure while reading happens before the hex is built, so the result stays empty.
            e.printStackTrace()
        } finally {
            try {
                digestInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return md5
    }
}
