package com.ralranix.agri.operation.session.core

/**
 * Tracks sub-pack responses by command id between start and stop.
 */
interface ISubPackReceiver {

    fun start()

    fun stop()

    fun getResponse(id: Long): ISubPackResponse<*>

    /**
     * Registers a new response under this id for the given command.
     */
    fun <T> newResponse(id: Long, command: ICommand<T>): ISubPackResponse<T>

    fun removeResponse(id: Long)

    fun getResponseCount(): Int
}
