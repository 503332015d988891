/*
 * Decodes a raw reply buffer into a command's typed result, choosing the decoding from the runtime
 * type held in returnType; the Unit default and any unmatched type yield null.
 */
package com.ralranix.agri.operation.session.protocol

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class AbstractCommand<RESULT> : ICommand<RESULT> {

    var returnType: Type = Unit::class.java

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {

        val rt = returnType
        when (rt) {

            is Class<*> -> {

                when (rt) {
                    Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> {
                        val res = if (buffer?.isNotEmpty() == true) {
                            // Only a first byte of exactly 1 is true: [1, 0] gives true, [2] gives
                            // false, and a null or empty buffer gives false.
                            buffer[0].toInt() == 1
                        } else {
                            false
                        }
                        return res as RESULT
                    }
                    else -> {
                        // Matches only interfaces the class declares itself, not ones inherited
                        // from a superclass.
                        if (rt.genericInterfaces.contains(BufferDeserializable::class.java)) {
                            try {
                                // Needs an accessible no-argument constructor; instantiation
                                // failures are printed and fall through to null, and a null buffer
                                // returns the object without calling setBuffer.
                                val obj = rt.newInstance() as BufferDeserializable
                                buffer?.let {
                                    obj.setBuffer(it)
                                }
                                return obj as RESULT
                            } catch (e: InstantiationException) {
                                e.printStackTrace()
                            } catch (e: IllegalAccessException) {
                                e.printStackTrace()
                            }

                        }
                    }
                }

            }

            is ParameterizedType -> {

                Log.w("debug", rt.toString())

            }

        }

        return null

    }


}
