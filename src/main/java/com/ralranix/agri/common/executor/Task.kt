/*
 * Factory functions that build tasks from lambdas, plus a global switch for the scheduler that
 * SingleTask callbacks run on.
 */
package com.ralranix.agri.common.executor

class Task {

    companion object {

        /**
         * It is read on each start; false sends SingleTask callbacks to the computation scheduler
         * instead of the Android main thread.
         */
        var ANDROID_PLATFORM = true

        /**
         * The lambda runs on the worker thread with the task as receiver.
         */
        fun <T> singleTask(runnable: SingleTask<*>.() -> T?) : SingleTask<T> {
            return object : SingleTask<T>() {
                override fun onTaskRun(): T? = runnable.invoke(this)
            }
        }

        fun <P, R> progressTask(runnable: (ProgressTask<P, R>) -> R?) : ProgressTask<P, R> {
            return object : ProgressTask<P, R>() {
                override fun onTaskRun(): R? = runnable.invoke(this)
            }
        }

        fun timerTask(initialDelay: Long = 10, interval: Long = 1000, action: TimerTask.(TimerTask.Tick) -> Unit
        ): TimerTask {
            return TimerTask(initialDelay, interval, action)
        }

    }
}
