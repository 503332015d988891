/*
 * Receives status updates on a command for an endpoint. The companion defines 1 for OK, 400 for
 * timeout, 401 for retry and 402 for error.
 */
package com.ralranix.agri.operation.session.core

interface ITracker {

    companion object {
        const val STATUS_OK: Int = 1
        const val STATUS_TIMEOUT: Int = 400
        const val STATUS_RETRY: Int = 401
        const val STATUS_ERROR: Int = 402

    }

    fun <T> onTracking(command: ICommand<T>, endPoint: IEndPoint?, status: Int)
}
