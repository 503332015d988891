package com.ralranix.agri.operation.session.core

/**
 * A connection that sends commands over its link and gathers the replies.
 */
interface ISession {

    val isOpened: Boolean

    /**
     * Either of these may throw any exception, so callers must catch Exception.
     */
    @Throws(Exception::class)
    fun initConfig()

    @Throws(Exception::class)
    fun open()

    fun close()

    fun getLink(): ILink

    fun <T> justWait(command: ICommand<T>): IResponse

    fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse

    /**
     * Creates a configurable call without sending anything yet.
     */
    fun <T> call(command: ICommand<T>): ISessionCall<T>

}
