/*
 * Ticks on the Android main thread every interval milliseconds, calling the listener and then
 * posting an empty Event on the default EventBus, so EventBus subscribers are also notified on
 * each tick.
 */
package com.ralranix.agri.rtkbasesetting.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class UIUpdater(private val interval: Long, private val listener: OnUpdateListener?) {
    private var observable: Disposable? = null

    fun start() {
        // Stopping first prevents a second ticking subscription, and ticks start one interval
        // after start().
        stop()
        val source = Observable.interval(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        observable = source.subscribe {
            listener?.onUIUpdate()
            EventBus.getDefault().post(Event())
        }
    }

    fun stop() {
        observable?.run {
            if (!isDisposed) {
                dispose()
                observable = null
            }
        }
    }

    class Event {

    }

    interface OnUpdateListener {
        fun onUIUpdate()
    }
}
