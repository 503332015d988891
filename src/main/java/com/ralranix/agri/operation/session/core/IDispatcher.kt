/*
 * Runs work either queued with no result, or synchronously returning the IResp.
 */
package com.ralranix.agri.operation.session.core

interface IDispatcher {

    fun enqueue(runnable: () -> Unit)

    fun <T> execute(runnable: () -> IResp<T>): IResp<T>
}
