/*
 * Formats a Unix time in seconds with the pattern of a TIME_STYLE, defaulting to STYLE2.
 * @JvmOverloads gives Java callers the one-argument form.
 */
package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats Unix seconds in local time with one of the named styles.
 */
object TimeFormatter {

    enum class TIME_STYLE(val pattern: String) {
        /** Date and time, e.g. 2023-11-14 22:13:20 */
        STYLE2("yyyy-MM-dd HH:mm:ss"),

        /** Date only, e.g. 2023-11-14 */
        STYLE7("yyyy-MM-dd")
    }

    @JvmStatic
    @JvmOverloads
    fun formatTime(unixTime: Long, style: TIME_STYLE = TIME_STYLE.STYLE2): String {
        // Seconds are multiplied by 1000 for Date. A new SimpleDateFormat on each call avoids
        // sharing that non-thread-safe class, and the default time zone applies.
        return SimpleDateFormat(style.pattern, Locale.getDefault()).format(Date(unixTime * 1000))
    }
}
