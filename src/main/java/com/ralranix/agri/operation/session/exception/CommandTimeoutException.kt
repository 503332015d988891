package com.ralranix.agri.operation.session.exception

import com.ralranix.agri.operation.session.core.ICommand

/** No reply came for the command within its timeout, after every retry. */
class CommandTimeoutException(val command: ICommand<*>) :
    RuntimeException("command timeout: $command")
