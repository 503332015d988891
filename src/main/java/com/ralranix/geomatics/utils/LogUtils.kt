/*
 * Registers an Android log adapter whose isLoggable always returns false, so messages sent through
 * d are not printed by this adapter.
 */
package com.ralranix.geomatics.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

object LogUtils {
    fun init() {
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        }
        )
    }

    fun d(msg: String) {
        Logger.d(msg)
    }
}
