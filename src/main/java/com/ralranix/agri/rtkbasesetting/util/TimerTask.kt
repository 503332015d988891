/*
 * Calls a listener repeatedly at a fixed interval in milliseconds on the Android main thread until
 * stopped.
 */
package com.ralranix.agri.rtkbasesetting.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TimerTask(private val interval: Long, private val listener: OnTimerListener?) {
    private var observable: Disposable? = null

    fun start() {
        // Stopping first keeps at most one subscription running, and the first tick comes after
        // one full interval.
        stop()
        val source = Observable.interval(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        observable = source.subscribe {
            listener?.onTimer()
        }
    }

    /**
     * Does nothing when the timer was never started or is already disposed.
     */
    fun stop() {
        observable?.run {
            if (!isDisposed) {
                dispose()
                observable = null
            }
        }
    }


    interface OnTimerListener {
        fun onTimer()
    }
}
