/*
 * Same reply decoding as AbstractCommand, but as a helper class whose onResult takes RESULT from
 * each call rather than from a class type parameter, so the decoded value is cast unchecked to
 * whatever the caller expects.
 */
package com.ralranix.agri.operation.session.protocol

import android.util.Log
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class CommandUtil {

    /**
     * Decides decoding in onResult; leaving the Unit default makes every call return null.
     */
    var returnType: Type = Unit::class.java

    @Suppress("UNCHECKED_CAST")
    fun <RESULT> onResult(buffer: ByteArray?): RESULT? {

        val rt = returnType
        when (rt) {

            is Class<*> -> {

                when (rt) {
                    java.lang.Boolean::class.java, Boolean::class.javaPrimitiveType -> {
                        val res = if (buffer?.isNotEmpty() == true) {
                            // True only when the first byte is 1; a null or empty buffer gives
                            // false.
                            buffer[0].toInt() == 1
                        } else {
                            false
                        }
                        return res as RESULT
                    }
                    else -> {
                        // Only directly declared interfaces count; a class that inherits
                        // BufferDeserializable falls through to null.
                        if (rt.genericInterfaces.contains(BufferDeserializable::class.java)) {
                            try {
                                // Failed instantiation is printed and ends in null.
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
