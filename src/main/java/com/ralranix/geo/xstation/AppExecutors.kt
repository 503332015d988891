/*
 * Groups three executors for app work: a single-thread one for disk, a five-thread pool for
 * network, and one that runs commands on the main thread. The companion object builds one shared
 * set at class load and exposes it as instance.
 */
package com.ralranix.geo.xstation

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(
        private val mDiskIO: Executor,
        private val mNetworkIO: Executor,
        private val mMainThread: Executor)
{

    constructor():this(Executors.newSingleThreadExecutor(),
            Executors.newFixedThreadPool(5),
            MainThreadExecutor())


    fun diskIO(): Executor {
        return mDiskIO
    }

    fun networkIO(): Executor {
        return mNetworkIO
    }

    fun mainThread(): Executor {
        return mMainThread
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        /**
         * Posting means the command always runs later on the main looper, even when called from
         * the main thread.
         */
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {

        private val appExecutors = AppExecutors()

        val instance:AppExecutors
        get() = appExecutors
    }
}
