/*
 * Creates an XStationCommand for an API method by reflection. The method's return type decides how
 * the reply is decoded, the given bytes become the outgoing data, and the @CommandID annotation
 * supplies the command id.
 */
package com.ralranix.agri.operation.session.protocol.xstation

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.Cat
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class XStationCommandFactory : ICommandFactory {
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        val command = XStationCommand<Type>(returnType)
        command.data = data
        val annotation = method.getAnnotation(CommandID::class.java)
            ?: throw RuntimeException("API declarations need @CommandID")
        command.setCommandId(annotation.value)
        parseMethodAnnotations(method, command)
        return command
    }

    /**
     * Walks every annotation on the method, sets the id again from any CommandID, and logs the
     * collected text through Cat.d.
     */
    private fun parseMethodAnnotations(method: Method, command: XStationCommand<*>) {
        val sb = StringBuilder()
        val annotations = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        for (annotation in annotations) {
            if (annotation is CommandID) {
                command.setCommandId(annotation.value)
                sb.append("CommandID: ").append(annotation.value).append(", ")
            }

        }
        Cat.d(sb.toString())
    }
}
