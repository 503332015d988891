/*
 * Callback that receives status codes with an optional error, plus progress reports.
 */
package com.ralranix.agri.operation.session.update

interface OnUpdateListener {

    fun onUpdateStatusChanged(status: Int, e: Throwable?)

    fun onUpdateProgress(progress: UpdateProgress)
}
