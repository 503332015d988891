/*
 * Turns a reflected interface method into an FCCommand. getCommand sets the return type and
 * payload, then applies any ToFrom value. After that, parseMethodAnnotations applies CommandID,
 * Module and NoResponse to the same command. A missing null payload becomes an empty array. An
 * annotation that is not present leaves the matching field at whatever FCCommand starts with.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.ToFrom
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class FCCommandFactory : ICommandFactory {
    override fun getCommand(
        method: Method,
        returnType: Type,
        data: ByteArray?
    ): ICommand<*> {
        // ToFrom is looked up on its own, apart from the loop in parseMethodAnnotations.
        val annotation = method.getAnnotation(ToFrom::class.java)
        return FCCommand<Any>().apply {
            this.returnType = returnType
            this.data = data ?: ByteArray(0)
            // With no ToFrom annotation, toFrom is assigned its current value, so FCCommand's
            // starting value is kept.
            toFrom = (
                if (annotation == null) {
                    toFrom
                } else {
                    annotation.value
                }
            )
            // This runs after returnType, data and toFrom are set, so only id, moduleType and the
            // no-response flag are changed here.
            parseMethodAnnotations(method, this)
        }
    }

    private fun parseMethodAnnotations(
        method: Method,
        command: FCCommand<*>
    ) {
        val sb = StringBuilder()
        method.annotations
            .apply {
                TypeUtils.checkNotNull(this, "方法必须要有注解")
                // Annotations other than the three matched below are skipped.
                for (annotation in this) {
                    if (annotation is CommandID) {
                        command.id = annotation.value
                        sb.append("CommandID: ").append(annotation.value).append(", ")
                    } else if (annotation is Module) {
                        command.moduleType = (annotation.value)
                        sb.append("Module: ").append(annotation.value).append(", ")
                    } else if (annotation is NoResponse) {
                        // NoResponse goes through a setter rather than a property and is only ever
                        // switched on.
                        command.setNoResponse(true)
                        sb.append("NoResponse: ").append("true")
                    }
                }
            }

    }
}
