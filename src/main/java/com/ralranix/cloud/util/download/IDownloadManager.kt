/*
 * Controls registered download tasks by their id, which DownloadManager maps to tasks.
 */
package com.ralranix.cloud.util.download

interface IDownloadManager {
    fun start(id: String)
    fun resume(id: String)
    fun pause(id: String)
    fun cancel(id: String)
}
