/*
 * Formats Unix seconds as date-and-time text in the device's default time zone and locale.
 */
package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Unix-second helpers for display.
 */
object UnixTimeUtil {

    /**
     * Full local date and time, e.g. 1700000000 gives "2023-11-14 22:13:20" in UTC.
     */
    @JvmStatic
    fun toLongDateString(unixTime: Long): String {
        // Seconds times 1000 give the milliseconds that Date expects.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(unixTime * 1000))
    }
}
