/*
 * Carries outgoing bytes in data and turns a reply into the RESULT type named by returnType. The
 * factory sets data and commandId. onResult then decodes the reply by reflection, handling Boolean
 * and classes that directly implement BufferDeserializable.
 */
package com.ralranix.agri.operation.session.protocol.xstation

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.BufferUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class XStationCommand<RESULT> : ICommand<RESULT>, IPack {

    private val returnType: Type?

    constructor(returnType: Type?) {
        this.returnType = returnType
    }

    constructor() : this(null);

    private var commandId = 0

    override fun onResult(buffer: ByteArray?): RESULT? {

        // A command built without a return type yields null for every reply.
        if (returnType == null) return null

        if (returnType is java.lang.Class<*>) {
            // Covers both primitive and boxed Boolean. The reply is true only when its first byte
            // is 1, so a first byte of 2 gives false.
            if (returnType == Boolean::class.java || returnType == java.lang.Boolean::class.java) {
                return when {
                    buffer == null -> false as RESULT
                    buffer.isEmpty() -> false as RESULT
                    else -> (buffer[0].toInt() == 1) as RESULT
                }
            }
            val interfaces = returnType.genericInterfaces
            // genericInterfaces lists only the interfaces the class declares itself, so one that
            // inherits BufferDeserializable gives null.
            if (interfaces.contains(BufferDeserializable::class.java)) {
                try {
                    var instance: BufferDeserializable? = null
                    if (buffer != null) {
                        // Needs an accessible no-argument constructor; a failure to create the
                        // instance is printed, and the method returns null.
                        instance = returnType.newInstance() as BufferDeserializable
                        instance.setBuffer(buffer)
                    }
                    return instance as RESULT
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
        } else if (returnType is ParameterizedType) {
            Log.w("debug",returnType.toString())
        }
        return null
    }

    var data: ByteArray? = null

    override fun getBuffer(): ByteArray {
        // Returns the data array itself; null or empty data gives a new empty array.
        if (data?.isNotEmpty() == true) return data!!
        return ByteArray(0)
    }

    fun getCMD(): Int {
        return 0
    }

    override fun setBuffer(buffer: ByteArray) {
        // The command id is the third 16-bit value, after two skipped ones.
        BufferUtil.checkBufferSizeAtLeast(buffer, 14)
        val bufferConverter = BufferConverter(buffer)
        bufferConverter.getU16()
        bufferConverter.getU16()
        commandId = bufferConverter.getU16()
    }

    fun getCommandId() = commandId


    fun setCommandId(commandId: Int): XStationCommand<RESULT> {
        // Zero or negative ids become 0; returning this lets calls chain.
        this.commandId = if (commandId <= 0) 0 else commandId
        return this
    }

    companion object {
        const val PREFIX = 0x5453
    }

}
