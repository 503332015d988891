/*
 * Runnable download job with an id, a state, lifecycle controls, and setters for the file name,
 * resume offset and listener.
 */
package com.ralranix.cloud.util.download

interface IDownloadTask : Runnable {
    val id: String
    val downloadState: DownloadStateEnum?
    fun start()
    fun resume()
    fun pause()
    fun cancel()
    fun setDownloadFileName(name: String)
    fun setBreakpoint(size: Long)
    fun setListener(listener: IDownloadListener?)
}
