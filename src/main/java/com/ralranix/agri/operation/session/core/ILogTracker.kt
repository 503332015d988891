package com.ralranix.agri.operation.session.core

interface ILogTracker {

    /**
     * Receives a log message tied to a command and its possibly null endpoint.
     */
    fun <T> onLog(command: ICommand<T>, endPoint: IEndPoint?, msg: String)
}
