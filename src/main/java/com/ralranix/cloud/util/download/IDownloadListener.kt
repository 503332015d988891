/*
 * Receives download lifecycle callbacks keyed by the task's url, which DownloadTask delivers on
 * the main thread through its handler.
 */
package com.ralranix.cloud.util.download

import java.io.File

interface IDownloadListener {
    fun onDownloadStart(path: String)
    fun onDownloadProgress(path: String, progress: Int, total: Long, speed: Double)
    fun onDownloadPause(path: String)
    fun onDownloadCancel(path: String)
    fun onDownloadSuccess(path: String, file: File, totalSize: Long, completeSize: Long)
    fun onDownloadError(path: String, e: Error)
}
