/*
 * Describes one remote-controller command as an ID plus payload bytes, and turns the raw reply
 * into the result type given at construction. onResult handles two kinds of result: Boolean, or a
 * class that lists BufferDeserializable among its directly declared interfaces. Any other type,
 * including parameterized ones, yields null.
 */
package com.ralranix.agri.operation.session.protocol.wg

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 遥控器应用层命令
 */
open class WGRCCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {
    /**
     * 命令 ID
     */
    @get:JvmName("getCMD")
    @set:JvmName("setCMD")
    var commandId = 0

    /**
     * 命令携带的数据
     */
    var data = ByteArray(0)

    @Throws(InstantiationException::class)
    override fun onResult(buffer: ByteArray?): RESULT? {
        if (returnType is Class<*>) {
            if (returnType == Boolean::class.javaPrimitiveType || returnType == Boolean::class.javaObjectType) {
                // Only a first byte equal to 1 counts as true, so 0x02 gives false, and a null or
                // empty buffer also gives false.
                return (if (buffer?.isNotEmpty() == true) buffer[0] == 1.toByte() else false) as RESULT
            } else {
                val classType: Class<*> = returnType
                val interfaces = classType.genericInterfaces
                if (interfaces.contains(BufferDeserializable::class.java)) {
                    try {
                        // This needs an accessible no-argument constructor. InstantiationException
                        // propagates as declared. IllegalAccessException is printed and the method
                        // falls through to null.
                        val r = classType.newInstance() as BufferDeserializable
                        // A null buffer still returns the new, unfilled instance.
                        if (buffer != null) {
                            r.setBuffer(buffer)
                        }
                        return r as RESULT
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (returnType is ParameterizedType) {

            // Parameterized types are only logged and produce null.
            Log.w("debug", returnType.toString())
        }
        return null
    }

    override fun toString(): String {
        return "RCCommand(id=$commandId)"
    }
}
