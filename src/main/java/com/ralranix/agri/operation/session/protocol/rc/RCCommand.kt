/*
 * Models an RC command: a command id, its argument bytes, and the type its reply should be turned
 * into. onResult picks the decoding from the reflective returnType given at construction. A
 * Boolean reply reads the first byte, a class that declares BufferDeserializable is created and
 * filled, and any other type yields null. The companion factories build anonymous subclasses and
 * set CMD and data after construction.
 */
package com.ralranix.agri.operation.session.protocol.rc

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * returnType is kept as a java.lang.reflect.Type so both plain classes and parameterized types
 * reach onResult, but only plain classes are decoded.
 */
open class RCCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {

    var CMD: Int = 0
    var data: ByteArray = ByteArray(0)

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                if (returnType == Boolean::class.java || returnType == Boolean::class.javaObjectType) {
                    // A null or empty reply gives false, and only a first byte of exactly 1 gives
                    // true; for example [0x01, 0x00] gives true and [0x02] gives false.
                    return (if (buffer != null && buffer.isNotEmpty()) buffer[0].toInt() == 1 else false) as RESULT
                }
                // genericInterfaces lists only the interfaces this class declares itself, so
                // BufferDeserializable inherited through a superclass does not match.
                val interfaces = returnType.genericInterfaces
                if (interfaces.contains(BufferDeserializable::class.java)) {
                    try {
                        // This needs an accessible no-argument constructor; instantiation failures
                        // are printed and fall through to the null return.
                        val result = returnType.newInstance() as BufferDeserializable
                        // With a null reply, the fresh instance is returned without calling
                        // setBuffer.
                        buffer?.let { result.setBuffer(buffer) }
                        return result as RESULT
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
            is ParameterizedType -> Log.w("debug", returnType.toString())
        }
        return null
    }

    companion object {
        fun getXLinkStatus(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 0x11
                data = byteArrayOf(2) //Module Type
            }
        }

        /**
         * 发送心跳包
         */
        fun sendHeartPack(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 0x16
                data = byteArrayOf(1) //Enable
            }
        }

        fun getRCStatus(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 0x20
            }
        }
    }

    override fun toString(): String {
        return "RCCommand(id=$CMD)"
    }
}
