/*
 * Converts a GPS week and a millisecond of week into Unix epoch milliseconds.
 */
package com.ralranix.agri.rtkbasesetting.util

object UTC {
    private var GPS_START_TIMESTAMP: Long = 0

    init {
        // GPS epoch (1980-01-06 00:00:00 UTC) in milliseconds
        GPS_START_TIMESTAMP = 315964800000L
    }

    /**
     * Week 1 at 0 ms gives 315964800000 + 604800000 = 316569600000.
     */
    fun getUTCTimestamp(week: Long, millisecondsOfWeek: Long): Long {
        return GPS_START_TIMESTAMP + week * 604800000 + millisecondsOfWeek
    }
}
