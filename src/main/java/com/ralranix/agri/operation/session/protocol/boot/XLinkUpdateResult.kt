/*
 * Decodes a full reply frame whose header matches BootPack's layout, then turns the payload after
 * byte 7 into result according to the Type given to the constructor. XLinkUpdateCommand.onResult
 * creates it through that Type constructor and calls setBuffer. getData then unwraps the decoded
 * value.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import java.lang.reflect.Type

open class XLinkUpdateResult<RESULT>(private val returnType: Type) : BufferDeserializable {

    var checkSum = 0x00//pack checkSum
    var length = 0x00//pack length
    var from = 0x00//pack from
    var to = 0x00//pack to
    var commandId = 0x00//pack command id

    /**
     * version and packNum reuse the from and to header bytes rather than separate fields.
     */
    val version: Int
        get() = from

    /**
     * 数据包顺序号
     */
    val packNum: Int
        get() = to

    var result: RESULT? = null

    /**
     * result is set only when the frame is longer than 7 bytes and returnType is a plain class.
     * Otherwise it keeps its previous value, which is null for a fresh instance.
     */
    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            // skip the start marker
            skip(1)
            checkSum = getU8()
            length = getU16()
            from = getU8()
            to = getU8()
            commandId = getU8()
            if (buffer.size - 7 > 0) {
                when (returnType) {
                    is Class<*> -> {// plain class: Boolean or a BufferDeserializable
                        // Only the payload bytes reach the decoders here, unlike
                        // XLinkUpdateCommand.onResult, which passes the whole frame.
                        val bytes = getBytes(buffer.size - 7)
                        println("return type: $returnType is Class<*>")
                        // True only when the first payload byte is 0x01, so a header followed by
                        // [0x01] gives true.
                        if (returnType == Boolean::class.java || returnType == Boolean::class.javaObjectType) {
                            result = run {
                                if (buffer.isEmpty()) {
                                    false as RESULT
                                } else {
                                    (bytes[0] == 0x01.toByte()) as RESULT
                                }
                            }
                        } else {
                            // Same direct-interface check as in XLinkUpdateCommand: an inherited
                            // BufferDeserializable is not matched and result stays null.
                            val interfaces = returnType.genericInterfaces
                            if (interfaces.contains(BufferDeserializable::class.java)) {
                                try {
                                    val instance = returnType.newInstance()
                                    (instance as BufferDeserializable).setBuffer(bytes)
                                    result = instance as RESULT
                                } catch (e: InstantiationException) {
                                    e.printStackTrace()
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Throws NullPointerException when result is null, e.g. for a header-only frame or an
     * unmatched type. Callers that can receive such frames need to read result instead.
     */
    fun getData(): RESULT = result!!
}
