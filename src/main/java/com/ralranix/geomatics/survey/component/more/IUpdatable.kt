package com.ralranix.geomatics.survey.component.more

/**
 * Implemented by pages that refresh from the current time.
 */
interface IUpdatable {
    /**
     * 更新数据, timestamp 为当前时间(毫秒)
     */
    fun onUpdate(timestamp: Long)
}
