/*
 * Keeps one shared registry of download tasks keyed by id and runs them on a three-thread pool,
 * where extra submissions wait in the queue. Tasks add themselves here when started or resumed and
 * remove themselves when they finish, fail or are cancelled, so the id-based controls reach only
 * tasks that are still registered.
 */
package com.ralranix.cloud.util.download

import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DownloadManager : IDownloadManager {
    private val executor: ExecutorService = Executors.newFixedThreadPool(M_POOL_SIZE)
    private val downloadTasks: MutableMap<String, IDownloadTask> = HashMap()

    /**
     * If a task with the same id is already registered, the stored object is resubmitted and the
     * argument is dropped.
     */
    fun addDownloadTask(downloadTask: IDownloadTask) {
        val task = getDownloadTaskById(downloadTask.id)
        if (task != null) {
            executor.submit(task)
        } else {
            downloadTasks[downloadTask.id] = downloadTask
            executor.submit(downloadTask)
        }
    }

    override fun start(id: String) {
        downloadTasks[id]?.start()
    }

    override fun pause(id: String) {
        getDownloadTaskById(id)?.pause()
    }

    override fun resume(id: String) {
        getDownloadTaskById(id)?.resume()
    }

    override fun cancel(id: String) {
        getDownloadTaskById(id)?.cancel()
    }

    fun getDownloadTaskById(id: String): IDownloadTask? {
        return downloadTasks[id]
    }

    fun removeDownloadTaskById(id: String) {
        downloadTasks.remove(id)
    }

    companion object {
        private const val M_POOL_SIZE = 3
        var instance = DownloadManager()
            private set
    }
}
