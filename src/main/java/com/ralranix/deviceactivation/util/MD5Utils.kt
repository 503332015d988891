/*
 * Computes MD5 hashes of a string or of a file's contents as hex text. The two file variants read
 * in 8192-byte chunks and return an empty string on failure, but build their hex in different
 * ways.
 */
package com.ralranix.deviceactivation.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import com.ralranix.support.gis.util.HexString

object MD5Utils {

    @Throws(NoSuchAlgorithmException::class)
    fun getMD5(str: String): String {
        // Hashes the UTF-8 bytes of the string and passes the digest to HexString.valueOf with an
        // empty second argument.
        return MessageDigest.getInstance("MD5").let {
            it.update(str.toByteArray())
            HexString.valueOf(it.digest(), "")
        }
    }

    /**
     * 获取一个文件的md5值
     *
     * @return md5 value
     */
    fun getMD5(f: File): String {
        // Stays null if any exception is caught, which makes the method return an empty string.
        var bigInt: BigInteger? = null
        try {
            val buffer = ByteArray(8192)
            var len: Int
            val md = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(f)
            while (true) {
                len = fis.read(buffer)
                if (len == -1) break
                md.update(buffer, 0, len)
            }
            fis.close()
            val bytes = md.digest()
            // Signum 1 makes the value non-negative, so a digest beginning with 0xff does not
            // produce a minus sign.
            bigInt = BigInteger(1, bytes)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return if (bigInt == null) {
            ""
        } else {
            // BigInteger drops leading zero nibbles, so the result is padded back to 32 chars.
            bigInt.toString(16).padStart(32, '0')
        }
    }


    /**
     * 获取单个文件的MD5值！
     */
    fun md5(file: File?): String {
        // 缓冲区大小（这个可以抽出一个参数）
        val cacheSize = 8192
        // Null, missing or non-regular files give an empty string without opening a stream.
        if (file == null || !file.isFile || !file.exists()) {
            return ""
        }
        var `in`: FileInputStream? = null
        val buffer = ByteArray(cacheSize)
        var len: Int
        var md5Str = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            while (true) {
                len = `in`!!.read(buffer)
                if (len == -1) break
                digest.update(buffer, 0, len)
            }
            val bytes = digest.digest()
            // Each byte is masked to 0–255 and padded to two digits, e.g. byte -1 becomes ff and
            // byte 10 becomes 0a, giving 32 characters.
            for (b in bytes) {
                // 获取低八位有效值
                var i = b.toInt() and 0xff
                // 将整数转化为16进制
                var hexString = Integer.toHexString(i)
                if (hexString.length == 1) {
                    // 如果是1位的话，补0
                    hexString = "0$hexString"
                }
                md5Str += hexString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed here whether or not hashing succeeded; after a read failure
            // md5Str is still empty.
            try {
                if (`in` != null) {
                    `in`!!.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return md5Str
    }
}
