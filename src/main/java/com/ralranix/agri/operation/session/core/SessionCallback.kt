/*
 * Result callback for an enqueued ISessionCall, with a failure path that carries a Throwable and a
 * success path that carries an IResp.
 */
package com.ralranix.agri.operation.session.core

interface SessionCallback<T> {

    fun onFailure(call: ISessionCall<T>?, e: Throwable)

    fun onSuccess(call: ISessionCall<T>?, data: IResp<T>)
}
