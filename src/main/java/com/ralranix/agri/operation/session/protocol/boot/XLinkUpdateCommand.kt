/*
 * Carries one upgrade command's id, payload and flags, and turns a reply buffer into a typed
 * result by inspecting the Type given to its constructor. onResult chooses its decoding by the
 * kind of that Type. A Boolean class reads one byte, and a class that directly implements
 * BufferDeserializable is instantiated and filled. An XLinkUpdateResult parameterization gets the
 * whole frame, and a generic byte array returns the buffer as is. Anything else yields null.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.core.IJustWaitCommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class XLinkUpdateCommand<RESULT>(private val returnType: Type) : IJustWaitCommand<RESULT> {

    private var start = 0x5a//pack 开始标记 始终为0x5a
    var commandId = 0//cmd id
        set(value) {
            // Negative ids are clamped: setting -5 stores 0.
            field = if (value > 0) value else 0
        }
    var payload: ByteArray = byteArrayOf()//payload
    var sequence = 0

    var type = 0x00

    var version = 0x00

    /* 是否需要响应*/
    var noResponse = false

    var justWait = false

    override fun justWait(): Boolean {
        return justWait
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {

        log("return type: ${returnType}")

        when (returnType) {
            is Class<*> -> {// plain class: Boolean or a BufferDeserializable
                log("return type: $returnType is Class<*>")
                val rType = returnType
                // Checks both the primitive and the boxed Boolean class. A null or empty buffer
                // gives false; otherwise only a first byte of exactly 0x01 gives true, so [0x02]
                // gives false.
                if (returnType == Boolean::class.java || returnType == Boolean::class.javaObjectType) {
                    return run {
                        if (buffer == null || buffer.isEmpty()) {
                            false as RESULT
                        } else {
                            (buffer[0] == 0x01.toByte()) as RESULT
                        }
                    }
                }

                // genericInterfaces lists only interfaces the class declares itself. A class that
                // gets BufferDeserializable through a superclass is not matched and gives null.
                val interfaces = rType.genericInterfaces
                if (interfaces.contains(BufferDeserializable::class.java)) {
                    try {
                        // newInstance needs an accessible no-argument constructor; the two caught
                        // failures are printed and lead to null. A null buffer still yields a
                        // fresh, unfilled instance.
                        return (rType.newInstance() as BufferDeserializable).apply {
                            if (buffer != null) {
                                setBuffer(buffer)
                            }
                        } as RESULT
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }

            is ParameterizedType -> {// e.g. XLinkUpdateResult<T>
                log("return type: $returnType is ParameterizedType")
                val rawType = returnType.rawType
                if (rawType == XLinkUpdateResult::class.java) {
                    if (rawType is Class<*>) {
                        // XLinkUpdateResult's Type constructor gets the first type argument, e.g.
                        // F4.Result for XLinkUpdateResult<F4.Result>. The instance receives the
                        // whole frame including its header; with a null buffer it is returned
                        // unfilled.
                        val constructor = rawType.getConstructor(Type::class.java)
                        return constructor.newInstance(returnType.actualTypeArguments[0]).apply {
                            if (this is BufferDeserializable && buffer != null) {
                                setBuffer(buffer)
                            }
                        } as RESULT
                    }
                }
            }
            is GenericArrayType -> {
                log("return type: $returnType is GenericArrayType")
                // Hands back the raw buffer unchanged, null included.
                if (returnType.genericComponentType == Byte::class.java) {
                    return buffer as RESULT
                }
            }
            else -> {
                log("return type: $returnType is Others")
            }
        }
        log("return: null")
        return null
    }

    override fun toString(): String {
        return "BootCommand(" +
                "commandId=$commandId, " +
                "sequence=$sequence, " +
                "noResponse=$noResponse, " +
                "justWait=$justWait)"
    }

    /**
     * Writes to standard output several times on every onResult call.
     */
    private fun log(text: String) {
        println(text)
    }
}
