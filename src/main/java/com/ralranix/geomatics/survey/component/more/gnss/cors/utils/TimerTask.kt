/*
 * Runs a repeating callback on the Android main thread with RxJava's interval, until stop disposes
 * the subscription; the listener may be null, in which case ticks do nothing.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TimerTask(private val interval: Long, private val listener: OnTimerListener?) {

    private var observable: Disposable? = null

    fun start() {
        // Disposing any earlier subscription first keeps a second start from leaving two timers
        // running.
        stop()
        // The first tick arrives one interval after start, not at once.
        observable = Observable.interval(
            interval,
            TimeUnit.MILLISECONDS,
            AndroidSchedulers.mainThread()
        )
            .subscribe {
                listener?.onTimer()
            }
    }

    fun stop() {
        observable?.run {
            if (!this.isDisposed) {
                this.dispose()
                observable = null
            }
        }
    }

    interface OnTimerListener {
        fun onTimer()
    }
}
