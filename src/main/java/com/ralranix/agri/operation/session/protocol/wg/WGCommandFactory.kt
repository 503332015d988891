/*
 * Builds a WGCommand for an interface method. The method's return type decides how the reply is
 * decoded, and null data becomes an empty array. The CommandID annotation is the only one read,
 * and it sets CMD.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class WGCommandFactory : ICommandFactory {

    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        val command = object : WGCommand<Any>(returnType = returnType) {}
        command.data = data ?: ByteArray(0)
        parseMethodAnnotations(method = method, command = command)
        return command
    }

    private fun parseMethodAnnotations(method: Method, command: WGCommand<*>) {
        val builder = StringBuilder()
        method.annotations.apply {
            // The annotations array is passed to TypeUtils.checkNotNull before it is walked.
            TypeUtils.checkNotNull(array = this, message = "方法必须要有注解")
        }.forEach {
            when (it) {
                is CommandID -> {
                    // Without a CommandID annotation, CMD stays 0.
                    command.CMD = it.value
                    builder.append("CommandID: ").append(it.value).append(", ")
                }
            }
        }
    }

}
