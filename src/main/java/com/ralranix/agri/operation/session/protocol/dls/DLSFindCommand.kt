/*
 * Converts a reply buffer for a find request into the type given by returnType, using the same
 * rules as DLSCommand: a boolean from the first byte, reflective BufferDeserializable
 * construction, and null otherwise. deviceType is a plain field that onResult does not use.
 */
package com.ralranix.agri.operation.session.protocol.dls

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class DLSFindCommand<RESULT>(private val returnType: Type) : ICommand<RESULT?> {
    var deviceType = 0
    override fun onResult(buffer: ByteArray?): RESULT? {
        return if (returnType is Class<*>) {
            val type = returnType
            if (type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType) {
                // Only a first byte of 1 yields true; null or empty input yields false.
                if (buffer != null && buffer.isNotEmpty()) return (buffer[0].toInt() == 1) as RESULT
                false as RESULT?
            } else {
                val interfaces = type.genericInterfaces
                if (interfaces.contains(BufferDeserializable::class.java)) try {
                    val instance = type.newInstance() as BufferDeserializable
                    // An accessible no-argument constructor is required, and a null buffer is
                    // passed on as an empty array.
                    instance.setBuffer(buffer ?: ByteArray(0))
                    return instance as RESULT?
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                null
            }
        } else if (returnType is ParameterizedType) {
            Log.w("debug", returnType.toString())
            null
        } else null
    }
}
