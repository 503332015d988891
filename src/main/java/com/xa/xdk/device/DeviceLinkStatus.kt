/*
 * Tracks one link's health as an integer weight that positive() raises by increaseValue,
 * negative() lowers by decreaseValue and offline() sets to zero, with each result clamped to
 * [minWeight, maxWeight]. The link counts as online while the weight is above zero. The status
 * setter records the time of each change between online and offline. Every weight change, and each
 * RSSI sample passed to pushRssi, is appended with a timestamp to a History.
 */
package com.xa.xdk.device

class DeviceLinkStatus(
    val name: String,
    val minWeight: Int = 0,
    val maxWeight: Int = 20,
    val increaseValue: Int = 5,
    val decreaseValue: Int = 2
) {
    val rssiHistory = History<Int>(50)
    private val qualityHistory = History<Int>(50)

    // Records when the link goes offline or comes back online.
    private var currOnlineStatus = false
        set(value) {
            field = value
            if (lastOnlineStatus && !value) {
                timeOffline = System.currentTimeMillis()
            } else if (!lastOnlineStatus && value) {
                timeOnline = System.currentTimeMillis()
            }
            lastOnlineStatus = value
        }
    private var lastOnlineStatus = false

    private var timeOffline = 0L
    private var timeOnline = 0L

    private var weight = 0

    val isOnLine: Boolean
        get() = currOnlineStatus

    fun positive() {
        // With the defaults and a start at 0, one positive() gives 5 and the link is online; three
        // negative() calls then give 3, 1, and -1 clamped to 0, which takes it offline.
        weight += increaseValue
        weight = clamp(weight)
        currOnlineStatus = weight > 0
        qualityHistory.push(weight)
    }

    fun negative() {
        weight -= decreaseValue
        weight = clamp(weight)
        currOnlineStatus = weight > 0
        qualityHistory.push(weight)
    }

    fun offline() {
        weight = 0
        weight = clamp(weight)
        currOnlineStatus = weight > 0
        qualityHistory.push(weight)
    }

    private fun clamp(quality: Int): Int {
        return when {
            quality <= minWeight -> minWeight
            quality >= maxWeight -> maxWeight
            else -> quality
        }
    }

    fun getQuality() = weight

    /**
     * Until the first change from online to offline, timeOffline is still 0, so this returns the
     * current epoch time in milliseconds.
     */
    fun getOfflineTime(): Long {
        return System.currentTimeMillis() - timeOffline
    }

    fun getWeightHistory(): History<Int> {
        return qualityHistory
    }

    fun pushRssi(rssi: Int) {
        rssiHistory.push(rssi)
    }

    fun reset() {
        // lastOnlineStatus is cleared first, so the setter sees no transition and leaves both
        // timestamps untouched.
        lastOnlineStatus = false
        currOnlineStatus = false
        rssiHistory.clear()
        qualityHistory.clear()
    }

    class History<T>(private val capacity: Int) {
        private val sync = Object()
        private val list = ArrayList<Data<T>>(capacity)

        class Data<T>(var timestamp: Long, var data: T)

        val all: List<Data<T>>
            get() = list

        @Synchronized
        fun clear() = synchronized(sync) {
            list.clear()
        }

        @Synchronized
        fun push(data: T) {
            synchronized(sync) {
                // The oldest entry at index 0 is dropped before appending, so entries stay in push
                // order.
                if (list.size > capacity) {
                    list.removeAt(0)
                }
                list.add(Data(System.currentTimeMillis(), data))
            }
        }
    }
}
