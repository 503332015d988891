/*
 * Turns a power switch on or off by writing "1" or "0" to a switch file, and reports success as a
 * Boolean. powerOn and powerOff both go through power, which writes only when the file exists and
 * turns an IOException into false instead of throwing it.
 */
package com.ralranix.agri.operation.session.link.dt

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object DTPowerHelper {

    private const val power_path = "sys/class/switch/xpand/switch_power"

    /**
     * 上电
     */
    fun powerOn(): Boolean {
        return power(true)
    }

    /**
     * 断电
     */
    fun powerOff(): Boolean {
        return power(false)
    }

    /**
     * 根据操作，决定电源的上电或者断电
     * @param enable 是否上电
     */
    fun power(enable: Boolean): Boolean {
        val path = File(power_path)
        // A missing file returns false without writing, the same result as a failed write.
        if (path.exists()) {
            val fileServer = FileServer()
            try {
                fileServer.mWriteFile(path, if (enable) "1" else "0")
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Each write opens a new FileOutputStream, which replaces the file's contents, then writes
     * every byte and closes the stream; out keeps only the latest stream.
     */
    private class FileServer {
        private var out: OutputStream? = null

        /**
         * @param path file's path
         * @param str  write data
         * @throws IOException
         */
        @Throws(IOException::class)
        fun mWriteFile(path: File, str: String) {
            out = FileOutputStream(path)
            out!!.write(str.toByteArray())
            out!!.close()
        }

        @Throws(IOException::class)
        fun mWriteFile(path: File, str: ByteArray) {
            out = FileOutputStream(path)
            out!!.write(str)
            out!!.close()
        }
    }
}
