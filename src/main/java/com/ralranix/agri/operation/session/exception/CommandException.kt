package com.ralranix.agri.operation.session.exception

import com.ralranix.agri.operation.session.core.ICommand

/** A command call failed on I/O or was interrupted; cause tells which. */
class CommandException(val command: ICommand<*>, cause: Throwable) :
    RuntimeException("command failed: $command", cause)
