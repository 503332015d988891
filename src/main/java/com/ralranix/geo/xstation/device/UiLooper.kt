package com.ralranix.geo.xstation.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.geo.xstation.device.model.UiEvent

import org.greenrobot.eventbus.EventBus

/**
 * Posts a new UiEvent to the default EventBus about once a second until stopped.
 */
class UiLooper : IUiLooper  {
    private val bus: EventBus = EventBus.getDefault()
    private var task: SingleTask<Unit>? = null

    override fun start() {
        // A task still running from an earlier start is cancelled before the new one replaces it.
        stop()
        task = object : SingleTask<Unit>() {
            override fun onTaskRun() {
                while (true) {
                    val event = UiEvent()
                    bus.post(event)
                    Thread.sleep(1000) // 每秒发送一次 UI 事件
                    // Checked after the sleep, so one more event may be posted after cancel().
                    if (isCancelled) {
                        break
                    }
                }
            }
        }
        task?.start()
    }

    /**
     * Does nothing when start() was never called or the task has ended.
     */
    override fun stop() {
        if (task != null && task!!.isRunning()) {
            task?.cancel()
        }
    }
}
