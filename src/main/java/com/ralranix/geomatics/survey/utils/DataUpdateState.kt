package com.ralranix.geomatics.survey.utils

/**
 * 记录数据的更新时间，并判断数据是否已过期
 *
 * @property interval Long 更新间隔
 * @constructor
 */
class DataUpdateState(interval: Long) {

    /**
     * 0 means never updated, so the data reads as stale until the first update.
     */
    var updateAt: Long = 0
        private set
    var interval: Long = 0

    /**
     * Invalidate the data.
     */
    fun invalidate() {
        updateAt = 0
    }

    /**
     * Marks the data as updated now.
     */
    fun update() {
        updateAt(System.currentTimeMillis())
    }

    /**
     * Sets the time of the last update.
     *
     * @param timestamp The update time in millis.
     */
    fun updateAt(timestamp: Long) {
        updateAt = timestamp
    }

    /**
     * Check if the data is invalidated.
     *
     * @return true if the data is invalidated, false otherwise.
     */
    fun isInvalidate(): Boolean {
        return isInvalidate(interval)
    }

    /**
     * Checks if the data is invalidate.
     *
     * @param interval the update interval in millis, pass ALWAYS_UPDATE for always update.
     */
    fun isInvalidate(interval: Long): Boolean {
        // A zero or negative interval, such as ALWAYS_UPDATE, always reports stale. For example,
        // with interval 5000 and updateAt 1000, the data stays fresh until the current time passes
        // 6000.
        return interval <= 0 || System.currentTimeMillis() - updateAt > interval
    }

    /**
     * The constructor argument is copied here; the public interval can be changed later.
     */
    init {
        this.interval = interval
    }

    companion object {
        const val ALWAYS_UPDATE = -1
    }
}
