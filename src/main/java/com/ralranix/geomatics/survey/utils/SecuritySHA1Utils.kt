/*
 * Hashes a string to lowercase hex SHA-1, encoding the input as UTF-8 first and returning an empty
 * string if hashing fails.
 */
package com.ralranix.geomatics.survey.utils

import java.nio.charset.Charset
import java.security.MessageDigest

object SecuritySHA1Utils {

    /**
     * 字符串加密成SHA1
     */
    fun shaEncode(inStr: String): String {
        try {
            val sha = MessageDigest.getInstance("SHA")
            val byteArray = inStr.toByteArray(charset = Charset.forName("UTF-8"))
            val md5Bytes = sha.digest(byteArray)
            val hexValue = StringBuffer()
            for (b in md5Bytes) {
                // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives 255 ("ff")
                // rather than a negative value; values below 16 get a leading zero, so 0x0A gives
                // "0a" and every byte yields two characters.
                val it = b.toInt() and 0xFF
                if (it < 16) {
                    //如果是一位
                    hexValue.append("0")
                }
                hexValue.append(Integer.toHexString(it))
            }
            return hexValue.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
