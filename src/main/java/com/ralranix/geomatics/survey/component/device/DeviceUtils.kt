/*
 * Turns raw RTK byte fields into strings. The name is decoded as UTF-8 up to the first zero byte,
 * and the serial number is formatted by HexString over its first snLength bytes.
 */
package com.ralranix.geomatics.survey.component.device

import com.ralranix.agri.operation.session.util.HexString
import java.nio.charset.Charset

object DeviceUtils {

    fun getRTKName(bytes: ByteArray): String {
        return findStringZero(bytes).let {
            // A zero byte at index 0, or an empty array, yields an empty name.
            if (it > 0) {
                val cs = Charset.forName("UTF-8")
                String(bytes, 0, it, cs)
            } else {
                ""
            }
        }
    }

    /**
     * Returns the index of the first zero byte, or buf.size if there is none. For example, a
     * 6-byte buffer with a zero at index 3 gives 3, so bytes 0 to 2 are decoded.
     */
    private fun findStringZero(buf: ByteArray): Int {
        for (i in buf.indices) {
            if (buf[i].compareTo(0) == 0) {
                return i
            }
        }
        return buf.size
    }

    fun getRTKSn(sn: ByteArray, snLength: Int): String {
        return HexString.valueOf(sn,0,snLength,"")
    }
}
