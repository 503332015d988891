/*
 * Builds WGRCCommand instances for interface methods. getCommand wraps the method's return type
 * and payload in a new command, then reads the method's annotations to set the command ID.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class WGRCommandFactory : ICommandFactory {
    /**
     * Each CommandID annotation found overwrites commandId, so a method without one leaves the ID
     * at 0.
     */
    private fun parseMethodAnnotations(method: Method, command: WGRCCommand<*>) {
        val sb = StringBuilder()
        val annotations: Array<Annotation> = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        for (annotation in annotations) {
            if (annotation is CommandID) {
                command.commandId = annotation.value
                sb.append("CommandID: ")
                    .append(annotation.value)
                    .append(", ")
            }
        }
    }

    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        // A new anonymous subclass instance is made per call, so each command keeps its own ID and
        // data.
        val command = object : WGRCCommand<Any?>(returnType) {}
        // A null payload becomes an empty array, so data is never null.
        command.data = data ?: ByteArray(0)
        parseMethodAnnotations(method, command)
        return command
    }
}
