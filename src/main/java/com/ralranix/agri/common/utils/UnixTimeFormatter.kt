/*
 * Formats Unix timestamps in seconds so that closer times get shorter strings: time only for
 * today, month/day and time for this year, and the full date otherwise. The boundaries come from a
 * fresh local calendar on each call.
 */
package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object UnixTimeFormatter {

    private val otherDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault())

    private val thisYearDateFormat = SimpleDateFormat("MM/dd HH:mm",Locale.getDefault())

    private val todayDateFormat = SimpleDateFormat("HH:mm",Locale.getDefault())

    /**
     * Starts from now and resets month, day, hour, minute and second, giving local midnight on 1
     * January in seconds. Leftover milliseconds are dropped by the division.
     */
    fun getThisYear():Long{
        val calendar= GregorianCalendar()
        calendar.clear(Calendar.MONTH) //1月份
        calendar.clear(Calendar.DAY_OF_MONTH) //1日
        calendar.set(Calendar.DAY_OF_MONTH,1)
        calendar.set(Calendar.HOUR,0)
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.SECOND,0)
        return calendar.timeInMillis/1000
    }

    fun getToday():Long{
        val calendar= GregorianCalendar()
        calendar.set(Calendar.HOUR,0)
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.SECOND,0)
        return calendar.timeInMillis/1000
    }


    fun isToday(unixTime:Long):Boolean{
        val today= getToday()
        // The window is half-open, [midnight, midnight+86400), so exactly the next midnight does
        // not count as today.
        return unixTime>=today&&unixTime<today+(24*60*60)

    }

    fun toString(unixTime:Long): String {
        // Today is checked first because today's times would also pass the this-year test.
        if(isToday(unixTime)){
            return todayDateFormat.format(Date(unixTime*1000))
        }
        if(unixTime>=getThisYear()){
            return thisYearDateFormat.format(Date(unixTime*1000))
        }
        return otherDateFormat.format(Date(unixTime*1000))
    }
}
