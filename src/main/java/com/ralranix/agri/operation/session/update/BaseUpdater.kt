package com.ralranix.agri.operation.session.update

import android.util.Log

abstract class BaseUpdater(
    val listener: OnUpdateListener
) : IUpdater {

    companion object {
        private const val TAG = "Updater"
        private const val DEFAULT_RETRY_INTERVAL = 50L // ms
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logWarning(message: String) {
        Log.w(TAG, message)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Runs [block] until it returns true, at most retry + 1 times (at least once),
     * sleeping [interval] ms after each failed attempt.
     */
    @Throws(InterruptedException::class)
    fun retry(retry: Int, interval: Long = DEFAULT_RETRY_INTERVAL, block: (i: Int) -> Boolean) {
        var i = 0
        do {
            // Attempt indices run 0..retry, so only attempts after the first are logged as
            // retries.
            if (i > 0) logWarning("Retry: $i")
            if (block(i)) {
                return
            }
            // Sleeps after every failed attempt, including the last, before returning with no
            // error signal.
            Thread.sleep(interval)
        } while (i++ < retry)
    }
}
