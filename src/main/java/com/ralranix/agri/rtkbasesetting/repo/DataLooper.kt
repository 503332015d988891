/*
 * Base for data-reading loopers: subclasses supply start and stop, and the base keeps an atomic
 * paused flag that pause sets and logs only on a real change, resume clears and logs on each call,
 * and isPaused reads.
 */
package com.ralranix.agri.rtkbasesetting.repo

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 数据读取线程基类
 * start和stop方法
 */
abstract class DataLooper(
    var name: String = "DataLooper",
) {
    private val paused = AtomicBoolean(false)

    /**
     * 启动读取数据线程
     */
    abstract fun start()
    /**
     * 停止读取数据线程
     */
    abstract fun stop()

    @Synchronized
    fun pause() {
        if (paused.compareAndSet(false, true)) {
            Log.w("DEBUG", "Pause $name")
        }
    }

    @Synchronized
    fun resume() {
        paused.set(false)
        Log.w("DEBUG", "Resume $name")
    }

    fun isPaused() = paused.get()
}
