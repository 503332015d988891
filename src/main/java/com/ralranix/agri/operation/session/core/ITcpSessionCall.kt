/*
 * Chainable TCP variant of a session call. execute returns T directly rather than an IResp, and
 * executeAsync takes optional success and error lambdas.
 */
package com.ralranix.agri.operation.session.core

interface ITcpSessionCall<T> {

    /**
     * 同步执行命令结果
     */
    fun execute(): T
    fun executeAsync(success: ((data: T) -> Unit)?, error: ((Throwable) -> Unit)?): ITcpSessionCall<T>
    fun retry(retry: Int): ITcpSessionCall<T>

    fun session(session: ISession): ITcpSessionCall<T>

    fun cancel()


    fun setTo(endpoint: IEndPoint?): ITcpSessionCall<T>

    fun timeout(timeout: Long): ITcpSessionCall<T>
}
