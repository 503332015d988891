/*
 * Turns a reflected interface method into an update command. getCommand creates an anonymous
 * XLinkUpdateCommand subclass bound to the return type and gives it the call's payload.
 * parseMethodAnnotations then copies values from the method's annotations onto it. CommandID,
 * JustWait, NoResponse and RcType are recognised. Any other annotation is skipped, and the
 * matching command field keeps its default.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.JustWait
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.RcType
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class BootCommandFactory : ICommandFactory {
    override fun getCommand(
        method: Method,
        returnType: Type,
        data: ByteArray?
    ): ICommand<*> = object : XLinkUpdateCommand<Any>(returnType) {}.apply {
        // A null argument becomes an empty array, so the payload is never null.
        payload = data ?: ByteArray(0)
        parseMethodAnnotations(method, this)

    }

    private fun parseMethodAnnotations(
        method: Method,
        command: XLinkUpdateCommand<*>
    ) {
        val sb = StringBuilder()
        method.annotations
            .apply {
                // The array must be non-null before the loop walks it.
                TypeUtils.checkNotNull(this, "方法必须要有注解")
                // Annotations are handled in the order reflection returns them, each setting one
                // command field.
                for (annotation in this) {
                    if (annotation is CommandID) {
                        command.commandId = annotation.value
                        sb.append("CommandID: ").append(annotation.value).append(", ")
                    } else if (annotation is JustWait) {
                        // JustWait and NoResponse carry no value, so their presence alone switches
                        // the flag on.
                        command.justWait = true
                        sb.append("justWait: ").append(true).append(", ")
                    } else if (annotation is NoResponse) {
                        command.noResponse = true
                        sb.append("noResponse: ").append(true).append(", ")
                    } else if (annotation is RcType) {
                        // RcType's value is copied unchanged into the command's type.
                        command.type = annotation.value
                        sb.append("type: ").append(annotation.value).append(", ")
                    }
                }
            }
    }
}
