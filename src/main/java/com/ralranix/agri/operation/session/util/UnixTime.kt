/*
 * Converts between epoch seconds, local calendar dates and formatted date strings.
 */
package com.ralranix.agri.operation.session.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object UnixTime {

    /**
     * Both shared formats use the default locale and time zone, so output shows local dates.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private val longDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun utcNow(): Long {
        // Epoch milliseconds do not depend on zone, and dividing by 1000 truncates to whole
        // seconds.
        return GregorianCalendar(TimeZone.getTimeZone("GMT")).timeInMillis / 1000
    }

    fun isLater(unixTime: Long, second: Long): Boolean {
        // True once at least `second` seconds have passed, e.g. stamp 100 at now 160 with 60 gives
        // true.
        return utcNow() - unixTime >= second
    }

    fun getDate(): Long {
        val date = GregorianCalendar()
        // Clearing every time-of-day field leaves today's local midnight.
        date.clear(Calendar.AM_PM)
        date.clear(Calendar.HOUR_OF_DAY)
        date.clear(Calendar.HOUR)
        date.clear(Calendar.MINUTE)
        date.clear(Calendar.SECOND)
        date.clear(Calendar.MILLISECOND)
        return date.timeInMillis / 1000
    }

    fun getDate(year: Int, month: Int, day: Int): Long {
        // The month argument is 1-based while Calendar months are 0-based, so 3 becomes MARCH.
        val date = GregorianCalendar(year, month - 1, day)
        date.clear(Calendar.AM_PM)
        date.clear(Calendar.HOUR_OF_DAY)
        date.clear(Calendar.HOUR)
        date.clear(Calendar.MINUTE)
        date.clear(Calendar.SECOND)
        date.clear(Calendar.MILLISECOND)

        return date.timeInMillis / 1000
    }

    fun getDateString(unixTimestamp : Long): String {
        // Seconds are scaled to milliseconds before formatting.
        return dateFormat.format(unixTimestamp * 1000)
    }

    fun toLongDateString(unixTime : Long): String {return longDateFormat.format(Date(unixTime * 1000))}

}
