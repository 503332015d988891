/*
 * Scores the health of one link as a quality value from 0 to 20, raised by 5 on each ok() and
 * lowered by 2 on each fail(). The link counts as online whenever quality is above 0. Each change
 * of online state is timestamped by the mOnline setter. Each quality update and each pushed RSSI
 * is also kept, with a wall-clock timestamp, in a bounded History.
 */
package com.ralranix.geomatics.survey.model.uav

class UavLinkStatus(var mName: String) {

    val mMaxQuality = 20
    val mIncreaseValue = 5
    val mDecreaseValue = 2
    var mQuality = 0
    var mOnline = false
        set(value) {
            field = value
            if (mLastOnline && !field)
                mOfflineAt = System.currentTimeMillis()
            else if (!mLastOnline && field)
                mOnlineAt = System.currentTimeMillis()

            mLastOnline = field
        }
    var mLastOnline = false
    var mOnlineAt = 0L
    var mOfflineAt = 0L
    val rssiHistory = History<Int>(50)
    val qualityHistory = History<Int>(50)

    fun getQuality(): Int {
        return mQuality
    }

    /**
     * Milliseconds since the last online-to-offline change; if the link has never dropped,
     * mOfflineAt is 0 and this returns the current epoch milliseconds.
     */
    fun getOfflineTime() = System.currentTimeMillis() - mOfflineAt

    /** Property forms of getQuality() and getOfflineTime(), as callers read them. */
    val quality: Int
        @JvmName("qualityValue") get() = getQuality()
    val offlineTime: Long
        @JvmName("offlineTimeValue") get() = getOfflineTime()

    fun isOnLine(): Boolean {
        return mOnline
    }

    fun ok() {
        // From 0, one ok() gives 5 and online; four calls reach the cap of 20.
        mQuality = range(mQuality + mIncreaseValue)
        mOnline = mQuality > 0
        qualityHistory.push(mQuality)
    }

    fun fail() {
        // From 20, ten fail() calls are needed to reach 0, so recovery is faster than loss.
        mQuality = range(mQuality - mDecreaseValue)
        mOnline = mQuality > 0
        qualityHistory.push(mQuality)
    }

    private fun range(quality: Int): Int {
        return when {
            quality <= 0 -> {
                0
            }
            quality >= mMaxQuality -> {
                mMaxQuality
            }
            else -> {
                quality
            }
        }
    }

    fun pushRssi(rssi: Int) {
        rssiHistory.push(rssi)
    }

    fun clear() {
        rssiHistory.clear()
        qualityHistory.clear()
    }

    fun doActivate(activate: Boolean) {
        when (activate) {
            true -> {
                ok()
            }
            else -> {
                fail()
            }
        }
    }

    class History<T>(private val capacity: Int) {
        private val sync = Any()
        private val list = mutableListOf<Data<T>>()

        fun getAll(): List<Data<T>> {
            return list
        }

        @Synchronized
        fun clear() {
            synchronized(sync) {
                list.clear()
            }
        }

        @Synchronized
        fun push(data: T) {
            synchronized(sync) {
                // Drops the oldest entry once the size is above capacity, so memory stays bounded
                // however often push runs.
                if (list.size > capacity) {
                    list.removeAt(0)
                }
                // Entries are stamped with System.currentTimeMillis() at push time, not with the
                // time the value was measured.
                list.add(Data(System.currentTimeMillis(), data))
            }
        }

        class Data<T>(
            var timestamp: Long,
            var data: T
        ) {
        }
    }
}
