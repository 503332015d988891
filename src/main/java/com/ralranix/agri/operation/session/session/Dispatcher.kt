/*
 * Runs session jobs either on the calling thread or on a lazily built thread pool. A single
 * ReentrantLock lets at most one job of this dispatcher run at a time. execute blocks the caller
 * until the lock is free and returns the job's result directly. enqueue hands the job to the pool
 * and returns at once, and the pool thread then waits for the same lock before running it.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IDispatcher
import com.ralranix.agri.operation.session.core.IResp

import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Policy on when async requests are executed.
 *
 * Each dispatcher uses an [ExecutorService] to run jobs; jobs run one at a time under a shared lock.
 */
class Dispatcher(
        private var executorService: ExecutorService? = null
) : IDispatcher {

    private var lock = ReentrantLock()

    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            // With core size 0 and a SynchronousQueue, each enqueue that finds no idle thread
            // starts a new non-daemon thread. Idle threads end after 60 seconds.
            executorService = ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    SynchronousQueue(), threadFactory("Session Dispatcher", false))
        }
        return executorService!!
    }

    private fun threadFactory(name: String, daemon: Boolean): ThreadFactory {
        return ThreadFactory { runnable ->
            val result = Thread(runnable, name)
            result.isDaemon = daemon
            result
        }
    }

    override fun <T> execute(runnable: () -> IResp<T>): IResp<T> {
        lock.lock()
        try {
            return runnable()
        } finally {
            lock.unlock()
        }
    }

    @Synchronized
    override fun enqueue(runnable: () -> Unit) {
        executorService().execute(object : Runnable {
            override fun run() {
                lock.lock()
                try {
                    runnable()
                } finally {
                    lock.unlock()
                }
            }
        })
    }
}
