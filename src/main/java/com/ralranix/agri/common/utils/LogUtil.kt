/*
 * Writes debug-level log lines, substituting the text "null" for a missing message.
 */
package com.ralranix.agri.common.utils

import android.util.Log

/**
 * Debug logging through android.util.Log; a null message is logged as "null".
 */
object LogUtil {

    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message ?: "null")
    }
}
