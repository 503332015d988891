/*
 * Posts a sticky UI update event on the main thread at a fixed interval so subscribers can refresh
 * periodically. start replaces any running loop. It reuses one event object and only updates its
 * timestamp on each tick. stop cancels the loop and drops the event.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * UI更新
 */
class UIUpdateLooper(private val interval: Long) {

    private var event: UIUpdateEvent? = null
    private var disposable: Disposable? = null

    fun start() {
        // Cancels a previous subscription so repeated start calls never leave two timers posting.
        stop()
        event = UIUpdateEvent(System.currentTimeMillis())
        // Observable.interval emits its first tick after one full interval, not immediately.
        disposable = Observable.interval(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                if (event != null) {
                    event?.timestamp = System.currentTimeMillis()
                    Bus.postSticky(event!!)
                }
            }
    }

    fun stop() {
        // The fields are cleared only while a live subscription exists.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
            disposable = null
            event = null
        }
    }
}
