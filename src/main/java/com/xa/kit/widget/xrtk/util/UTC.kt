/*
 * Converts a GPS week number and milliseconds into that week into epoch milliseconds by adding
 * whole weeks to the GPS start instant.
 */
package com.xa.kit.widget.xrtk.util

object UTC {

    private var GPS_START_TIMESTAMP: Long = 315964800000L


    /**
     * 1000L * 7 * 24 * 60 * 60
     */
    fun getUTCTimestamp(week: Long, millisecondsOfWeek: Long): Long {
        return GPS_START_TIMESTAMP + week * 604_800_000 + millisecondsOfWeek
    }

}
