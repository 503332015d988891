/*
 * Chainable handle for an asynchronous call that sends in sub-packets. The setters configure the
 * target endpoint, overall timeout, retry count, per-sub-packet timeout, session and success or
 * error handlers, and each returns the same handle. execute starts the call, and getResult yields
 * the result.
 */
package com.ralranix.agri.operation.session.core

import java.lang.reflect.InvocationTargetException

interface IAsyncSubPackSessionCall<T> {

    fun execute(): IAsyncSubPackSessionCall<T>

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * This can throw the same reflection exceptions that ICommand.onResult declares.
     */
    fun getResult(): T

    fun cancel()

    fun setTo(endpoint: IEndPoint?): IAsyncSubPackSessionCall<T>

    fun timeout(timeout: Long): IAsyncSubPackSessionCall<T>

    fun retry(retry: Int): IAsyncSubPackSessionCall<T>

    fun subPackTimeout(timeout: Long): IAsyncSubPackSessionCall<T>;

    fun session(session: ISession): IAsyncSubPackSessionCall<T>

    fun success(success: () -> Unit): IAsyncSubPackSessionCall<T>

    fun error(error: (Throwable) -> Unit): IAsyncSubPackSessionCall<T>
}
