/*
 * Tracks link health as a score clamped to 0..20, where each success adds 5, each failure
 * subtracts 2, and the link counts as online whenever the score is above zero. For example, one ok
 * from zero gives 5 and online, and three fails then give 3, 1 and 0, which is offline again.
 */
package com.ralranix.agri.common.device.rc

class RCLinkStatus {
    private var lastOnline: Boolean = false
    private var onlineAt: Long = 0
    private var offlineAt: Long = 0

    var quality = 0
        private set

    private val maxQuality = 20
    private val increaseValue = 5
    private val decreaseValue = 2

    var isOnLine: Boolean = false
        private set

    fun ok() {
        quality += increaseValue
        quality = range(quality)

        setOnline(quality > 0)
    }

    fun fail() {
        quality -= decreaseValue
        quality = range(quality)

        setOnline(quality > 0)
    }

    fun offline() {
        quality = 0
        quality = range(quality)

        setOnline(quality > 0)
    }

    private fun range(quality: Int): Int {
        if (quality <= 0) {
            return 0
        } else if (quality >= maxQuality) {
            return maxQuality
        }
        return quality
    }

    /**
     * Timestamps change only on a transition, so repeated calls in the same state keep the first
     * time.
     */
    private fun setOnline(value: Boolean) {
        isOnLine = value

        if (lastOnline && !value) {
            offlineAt = System.currentTimeMillis()
        } else if (!lastOnline && isOnLine) {
            onlineAt = System.currentTimeMillis()
        }

        lastOnline = value
    }

    /**
     * offlineAt starts at 0, so before the first drop this returns the whole current clock value.
     */
    fun getOfflineTime(): Long {
        return System.currentTimeMillis() - offlineAt
    }

    fun doActivate(activate: Boolean) {
        if (activate) {
            ok()
        } else {
            fail()
        }
    }
}
