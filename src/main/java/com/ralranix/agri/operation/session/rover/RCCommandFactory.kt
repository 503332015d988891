/*
 * Turns a reflected interface method into an RCCommand. getCommand creates an anonymous RCCommand
 * subclass bound to the return type and sets its payload. parseMethodAnnotations then reads the
 * method's annotations. Of these, only CommandID is used, to set CMD.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class RCCommandFactory : ICommandFactory {
    override fun getCommand(
        method: Method,
        returnType: Type,
        data: ByteArray?
    ): ICommand<*> = object : RCCommand<Any>(returnType) {}.apply {
        // A null argument becomes an empty array, so data is never null.
        this.data = data ?: ByteArray(0)
        parseMethodAnnotations(method, this)
    }

    private fun parseMethodAnnotations(
        method: Method,
        command: RCCommand<*>
    ) {
        val sb = StringBuilder()
        method.annotations
            .apply {
                // The annotation array must be non-null before it is walked.
                TypeUtils.checkNotNull(this, "方法必须要有注解")
                for (annotation in this) {
                    // CommandID is the only annotation acted on here; without it CMD keeps
                    // RCCommand's starting value.
                    if (annotation is CommandID) {
                        command.CMD = annotation.value
                        sb.append("CommandID: ").append(annotation.value).append(", ")
                    }
                }
            }
    }
}
