/*
 * Posts an empty UiEvent to the default EventBus about once per second from a SingleTask, so
 * subscribers can refresh on a steady tick. start replaces any running loop and stop cancels it.
 */
package com.xa.kit.widget.xrtk.util

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.utils.LogUtil
import org.greenrobot.eventbus.EventBus

class UiLooper {
    class UiEvent
    companion object {
        const val TAG = "MappingUiLooper"
    }

    private var task: SingleTask<*>? = null
    private val bus = EventBus.getDefault()
    /**
     * Each call cancels the previous task, if still running, before creating a new one.
     */
    fun start() {
        stop()
        task = object : SingleTask<Boolean>() {
            override fun onTaskRun(): Boolean {
                // Cancellation is checked only at the top of each pass, after the previous post
                // and its sleep.
                while (!isCancelled) {
                    LogUtil.d(TAG, "发送更新ui事件")
                    bus.post(UiEvent())
                    Thread.sleep(1000L)
                }
                return true
            }
        }.apply {
            start()
        }
    }

    fun stop() {
        task?.run {
            // Leaves the task reference set; calling stop with no running task does nothing.
            if (isRunning()) {
                cancel()
            }
        }
    }
}
