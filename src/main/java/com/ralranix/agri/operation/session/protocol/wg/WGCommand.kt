/*
 * Holds one command id and its data, and decodes the reply bytes into the type named by
 * returnType.
 */
package com.ralranix.agri.operation.session.protocol.wg

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class WGCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {

    var CMD = 0

    var data: ByteArray = ByteArray(0)

    @Throws(InstantiationException::class)
    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> if (returnType == Boolean::class.java || returnType == Boolean::class.javaObjectType) {
                return if (buffer == null || buffer.isEmpty()) false as RESULT else (buffer[0].toInt() == 1) as RESULT
            } else {
                if (returnType.genericInterfaces.contains(BufferDeserializable::class.java)) {
                    try {
                        val instance = returnType.newInstance() as BufferDeserializable
                        buffer?.apply {
                            instance.setBuffer(this)
                        }
                        return instance as RESULT
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
            is ParameterizedType -> {
                Log.w("debug", returnType.toString())
            }
        }
        return null
    }

    override fun toString(): String {
        return "RCCommand(id=$CMD)"
    }

}
