/*
 * Runs a Runnable repeatedly every interval milliseconds, first after 10 ms, on the main thread or
 * a new thread depending on mainThread.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class SimpleTimerTask @JvmOverloads constructor(val interval: Long = 1000L) {
    var runnable: Runnable? = null
    var mainThread = true
    private var disposable: Disposable? = null

    constructor(interval: Long, runnable: Runnable) : this(interval) {
        this.runnable = runnable
    }

    fun start() {
        // Stopping first lets start act as a restart without leaving a second timer running.
        stop()
        // mainThread is read only here, so a change takes effect on the next start.
        val scheduler = if (mainThread) AndroidSchedulers.mainThread() else Schedulers.newThread()
        disposable = Observable
            .interval(10L, interval, TimeUnit.MILLISECONDS, scheduler)
            .subscribe {
                runnable?.run()
            }
    }

    fun stop() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
        }
    }
}
