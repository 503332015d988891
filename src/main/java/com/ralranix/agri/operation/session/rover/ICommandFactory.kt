/*
 * Maps a reflected method, its return type and optional payload bytes to a command ready to send.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand

import java.lang.reflect.Method
import java.lang.reflect.Type

interface ICommandFactory {
    fun getCommand(
        method: Method,
        returnType: Type,
        data: ByteArray?
    ): ICommand<*>
}
