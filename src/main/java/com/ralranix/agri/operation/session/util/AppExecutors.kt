/*
 * Process-wide executors, each built lazily on first access. Disk work runs on one thread in
 * submission order. Reads, network and business logic each get a fixed pool of three threads. One
 * further single-thread ExecutorService is exposed, and one executor hands tasks to the Android
 * main looper.
 */
package com.ralranix.agri.operation.session.util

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
     * 用于磁盘 IO 和需要同步保障的任务
     */
    val DISK_IO : Executor by lazy {
        // Core and maximum of one thread with an unbounded queue means disk tasks never overlap
        // and every submission is accepted.
        ThreadPoolExecutor(1,1
            ,0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue<Runnable>()
        )
    }

    /**
     * 用于文件、数据库读取
     */
    val READ_IO : Executor by lazy {  Executors.newFixedThreadPool(3) }

    /**
     * 用于网络 IO
     */
    val NETWORK_IO : Executor by lazy {  Executors.newFixedThreadPool(3)  }

    /**
     * 用于业务逻辑处理
     */
    val WORK_THREAD : Executor by lazy {  Executors.newFixedThreadPool(3)  }

    /**
     * 处理主线程
     */
    val MAIN_THREAD : Executor by lazy {  MainThreadExecutor() }

    /**
     * 单线程顺序执行
     */
    val SYNC_THREAD : ExecutorService by lazy {  Executors.newSingleThreadExecutor()  }

    internal class MainThreadExecutor : Executor {
        private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // The task is queued on the main looper and runs later, even when posted from the main
            // thread.
            mainThreadHandler.post(command)
        }
    }
}
