/*
 * Converts a GPS week number and time of week to Unix milliseconds. It adds whole weeks and the
 * time of week to the GPS epoch, then subtracts a fixed leap-second count.
 */
package com.ralranix.agri.common.utils

/**
 * GPS week/time-of-week to Unix time. GPS time runs ahead of UTC by the leap seconds inserted
 * since 1980 (18 s since 2017-01-01), which are taken off.
 */
object GpsTimeUtil {

    /** 1980-01-06 00:00:00 UTC in Unix milliseconds. */
    private const val GPS_EPOCH_MS = 315964800000L

    private const val WEEK_MS = 7L * 24 * 60 * 60 * 1000

    private const val LEAP_SECONDS_MS = 18_000L

    /**
     * @param week GPS week number
     * @param itow milliseconds into that week
     * @return Unix time in milliseconds (UTC)
     */
    @JvmStatic
    fun getTimestamp(week: Int, itow: Long): Long {
        // The arithmetic is Long because WEEK_MS is a Long. For example, week 0 with itow 0 gives
        // 315964782000.
        return GPS_EPOCH_MS + week * WEEK_MS + itow - LEAP_SECONDS_MS
    }
}
