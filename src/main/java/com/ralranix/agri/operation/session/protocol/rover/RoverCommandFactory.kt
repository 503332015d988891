/*
 * Turns an annotated interface method into an FCCommand for the rover link. getCommand sets the
 * return type and the data, using an empty array when data is null. When a ToFrom annotation is
 * present, it also sets toFrom. parseMethodAnnotations then copies CommandID into id, Module into
 * moduleType and NoResponse into the no-response flag. Any other annotation is ignored.
 */
package com.ralranix.agri.operation.session.protocol.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.ToFrom
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class RoverCommandFactory : ICommandFactory {

    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        val toFrom: ToFrom? = method.getAnnotation(ToFrom::class.java)
        val command = FCCommand<Any>()
        command.returnType = returnType
        command.data = data ?: ByteArray(0)
        // Without a ToFrom annotation, the command keeps its own toFrom value.
        command.toFrom = toFrom?.value ?: command.toFrom
        parseMethodAnnotations(method = method, command = command)
        return command
    }

    private fun parseMethodAnnotations(method: Method, command: FCCommand<*>) {
        val builder = StringBuilder()
        method.annotations.apply {
            // The annotations array is passed to TypeUtils.checkNotNull before the loop walks it.
            TypeUtils.checkNotNull(array = this, message = "方法必须要有注解")
        }.forEach {
            when (it) {
                is CommandID -> {
                    command.id = it.value
                    builder.append("CommandID: ").append(it.value).append(", ")
                }
                is Module -> {
                    // Module sets only moduleType; moduleIndex is not touched here.
                    command.moduleType = it.value
                    builder.append("Module: ").append(it.value).append(", ")
                }
                is NoResponse -> {
                    // NoResponse can only switch the flag on; when the annotation is absent, the
                    // flag is left as it is.
                    command.setNoResponse(noResponse = true)
                    builder.append("NoResponse: ").append("true")
                }
            }
        }
    }

}
