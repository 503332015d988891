/*
 * Appends timestamped lines to one log file and echoes each line to the Android debug log. init
 * must run first, because until it succeeds every log call only warns and returns. Each init call
 * deletes the old file and starts an empty one.
 */
package com.ralranix.agri.operation.session.link.wifi

import com.ralranix.agri.operation.session.util.UnixTime

import java.io.File

object FileLogger {

    private var logFile: File? = null

    private var inited = false

    fun init(logPath: String) {
        try {
            val file = File(logPath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            logFile = file
            inited = true
            log("========== Log Start ==========")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun log(message: String) {
        if (!inited || logFile == null) {
            android.util.Log.w("FileLogger", "Init Fail")
            return
        }

        // Once the file passes 10 MiB (10 × 1024 × 1024 bytes), further messages are dropped
        // rather than rotated.
        if (logFile!!.length() > 1024 * 1024 * 10) {
            android.util.Log.w("FileLogger", "Log File Full")
            return
        }

        logFile!!.appendText("${UnixTime.toLongDateString(UnixTime.utcNow())}  $message\n")
        android.util.Log.d("FileLogger", message)
    }
}
