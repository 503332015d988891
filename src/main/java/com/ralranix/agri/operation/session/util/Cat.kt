/*
 * Sends messages to logcat at debug level; a null message is logged as the text null.
 */
package com.ralranix.agri.operation.session.util

import android.util.Log

/** Debug log of the session layer (logcat tag "Cat"). */
object Cat {
    private const val TAG = "Cat"

    @JvmStatic
    fun d(message: String?) {
        Log.d(TAG, message ?: "null")
    }
}
