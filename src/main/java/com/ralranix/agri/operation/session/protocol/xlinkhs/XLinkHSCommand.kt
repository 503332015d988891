/*
 * Carries one xlinkhs command: a prefix code, data type, target address, local port and payload.
 * It decodes the reply into the type given at construction. A Boolean comes from the first byte. A
 * class that directly declares BufferDeserializable is created and filled from the buffer.
 * Anything else returns null.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.HexString

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 数据类型 0: xlinkhs 协议数据, 1: RTK 数据, 2: 对讲机命令
 */
open class XLinkHSCommand<RESULT>(val prefix: Int = MESSAGE, private val returnType: Type) : ICommand<RESULT> {
    var justWait = false

    /**
     * 长度
     */
    var length = 0

    /**
     * The default is the intercom data type, 2, not DATA_TYPE_NORMAL.
     */
    var type = DATA_TYPE_INTERCOM

    /**
     * 本地端口
     */
    var localPort = 0

    /**
     * 飞机地址
     */
    var address = ByteArray(4)

    /**
     * 负载数据
     */
    var payload = ByteArray(0)

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {
        if (returnType is Class<*>) {
            if (returnType == Boolean::class.javaPrimitiveType || returnType == Boolean::class.java) {
                // Only a first byte of 1 yields true. A null or empty buffer gives false.
                return (if (buffer?.isNotEmpty() == true) buffer[0] == 1.toByte() else false) as RESULT
            } else {
                val childClass: Class<*> = returnType

                // Only interfaces declared directly on the class are searched, so a class that
                // gets BufferDeserializable through a superclass returns null.
                for (baseIF in childClass.genericInterfaces) {
                    if (baseIF === BufferDeserializable::class.java) {
                        try {
                            // This needs an accessible no-argument constructor. On either
                            // reflection failure the trace is printed, the loop breaks and null is
                            // returned.
                            val r = childClass.newInstance() as BufferDeserializable
                            if (buffer != null) {
                                r.setBuffer(buffer)
                            }
                            return r as RESULT
                        } catch (e: InstantiationException) {
                            e.printStackTrace()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                        break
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
        // Address and payload are printed as hex through HexString, and prefix, port and length
        // are left out.
        return "XLinkHSCommand{" +
                "address=" + HexString.valueOf(address) +
                ", type=" + type +
                ", payload=" + HexString.valueOf(payload) +
                '}'
    }

    /**
     * MESSAGE is the default prefix. The DATA_TYPE constants follow the class comment's numbering
     * for the type field.
     */
    companion object {
        /**
         * 0x80: 普通指令
         */
        const val MESSAGE = 0x80

        /**
         * 写 0x81
         */
        const val WRITE_BOARD = 0x81

        /**
         *  读 0x82
         */
        const val READ_BOARD = 0x82

        /**
         *  设置 wifi
         */
        const val WIFI = 0x83

        const val DATA_TYPE_NORMAL = 0

        const val DATA_TYPE_RTCM = 1

        const val DATA_TYPE_INTERCOM = 2
    }
}
