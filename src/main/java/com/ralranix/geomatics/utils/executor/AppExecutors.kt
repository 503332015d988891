/*
 * Holds shared executors, each created lazily on first access and then reused: a one-thread disk
 * queue, three fixed pools of three threads each, a single-thread ExecutorService, and an executor
 * that posts to the main Looper.
 */
package com.ralranix.geomatics.utils.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AppExecutors {

    /**
     * 如果desk IO 是单线程的，那么就会按序执行
     */
    val DISK_IO: Executor by lazy {
        // One core thread, one max thread and an unbounded queue, so tasks run one at a time in
        // submission order.
        ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
    }
    /**
     * 读取数据库时使用
     */
    val READ_IO: Executor by lazy {
        Executors.newFixedThreadPool(3)
    }
    /**
     * 网络连接时使用
     */
    val NETWORK_IO: Executor by lazy {
        Executors.newFixedThreadPool(3)
    }
    /**
     * 其他工作线程
     */
    val WORK_THREAD: Executor by lazy {
        Executors.newFixedThreadPool(3)
    }

    /**主线程回调*/
    val MAIN_THREAD: Executor by lazy {
        MainThreadExecutor()
    }

    /**
     *  同步实例
     */
    val SYNC_THREAD: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    internal class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Always queues the command on the main thread, even when called from the main thread.
            mainThreadHandler.post(command)
        }
    }
}
