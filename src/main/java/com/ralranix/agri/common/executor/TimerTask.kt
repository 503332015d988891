/*
 * Calls action repeatedly, first after initialDelay ms and then every interval ms, on the Android
 * main thread or, after runOnThread(), on a new thread. start() first stops any earlier run and
 * then subscribes to Observable.interval. stop() disposes that subscription. Each emission writes
 * the shared Tick before passing it to action.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class TimerTask(
    val initialDelay: Long = 10,
    val interval: Long = 1000,
    var action: TimerTask.(Tick) -> Unit
) : ITask {
    private var disposable: Disposable? = null

    private var running = false
    private var startTime: Long = 0
    /**
     * The scheduler is chosen when start() subscribes, so runOnThread() must come before start().
     */
    private var mainThread = true

    /**
     * One Tick instance is reused for every emission, so action should copy its values if it keeps
     * them.
     */
    private val tick = Tick()

    override val proxy: ITaskProxy = object : ITaskProxy {
        override fun start() {
            this@TimerTask.start()
        }

        override fun stop() {
            this@TimerTask.stop()
        }
    }

    fun runOnThread(): TimerTask {
        mainThread = false
        return this
    }

    fun start(): TimerTask {
        // Restarting disposes the old subscription, so startTime is reset and counting begins
        // again at 1.
        stop()
        startTime = System.currentTimeMillis()
        running = true
        disposable = Observable.interval(
            initialDelay,
            interval,
            TimeUnit.MILLISECONDS,
            if (mainThread) AndroidSchedulers.mainThread() else Schedulers.newThread()
        ).subscribe({
            tick.startTime = startTime
            tick.currentTime = System.currentTimeMillis()
            // interval emits 0, 1, 2, and so on; with the defaults, counter is 1 at about 10 ms
            // and 2 at about 1010 ms.
            tick.counter = it + 1
            action.invoke(this, tick)
        })
        return this
    }

    fun stop() {
        running = false
        disposable?.dispose()
    }

    fun isRunning(): Boolean {
        return disposable != null && !(disposable!!.isDisposed) && running
    }

    class Tick {
        var startTime: Long = 0
        var currentTime: Long = 0
        var counter: Long = 0

        override fun toString(): String {
            return "startTime=${startTime}, " +
                    "currentTime=${currentTime}, " +
                    "counter=${counter}"
        }
    }

}
