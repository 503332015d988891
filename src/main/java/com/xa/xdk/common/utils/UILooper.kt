/*
 * Drives periodic UI refreshes. start() subscribes to an RxJava interval on the Android main
 * thread that calls the callback with the current time, first after 100 ms and then every interval
 * ms. stop() disposes the subscription.
 */
package com.xa.xdk.common.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class UILooper(private val interval: Long = 1000, private val callback: UIUpdateCallback) {
	private var disposable: Disposable? = null
	
	fun start() {
		// Cancels any earlier subscription, so calling start() again never leaves two timers
		// running.
		stop()
		disposable = Observable
				.interval(100, interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
				.subscribe {
					callback.onUIUpdated(System.currentTimeMillis())
				}
	}
	
	
	fun stop() {
		disposable?.run {
			if (!isDisposed) {
				dispose()
				disposable = null
			}
		}
	}
	
	
	interface UIUpdateCallback {
		fun onUIUpdated(updateTime: Long)
	}
}
