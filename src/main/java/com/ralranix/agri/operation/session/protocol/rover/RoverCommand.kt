/*
 * Models a rover command frame made of two header bytes followed by data. The cmd byte carries the
 * command id, with bit 0x80 set when no reply is expected. The toFrom byte holds moduleType
 * shifted left by 3 plus moduleIndex. The setters for id, moduleType and moduleIndex recompute
 * these bytes. getBuffer writes the frame, and setBuffer reads one back, filling only cmd, toFrom
 * and data.
 */
package com.ralranix.agri.operation.session.protocol.rover

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand
import java.util.Arrays

open class RoverCommand<RESULT> : AbstractCommand<RESULT>(), IPack {

    companion object {

        /**
         * Throws when fewer than two bytes are given.
         */
        fun from(buffer: ByteArray): RoverCommand<*> {
            val command = RoverCommand<Any>()
            command.setBuffer(buffer)
            return command
        }

    }

    var dlsTimeout: Int = 0

    /**
     * A negative id is clamped to 0; id 5 with the no-response flag set gives cmd 0x85.
     */
    var id = 0
        set(value) {
            field = Math.max(value, 0)
            cmd = field.or(if (isNoResponse()) 0x80 else 0x00)
        }

    private var noResponse = false

    fun isNoResponse(): Boolean {
        return noResponse
    }

    /**
     * The flag is stored and bit 0x80 of cmd is updated at once; setting id later keeps the
     * two in step.
     */
    fun setNoResponse(noResponse: Boolean): RoverCommand<RESULT> {
        this.noResponse = noResponse
        cmd = if (noResponse) cmd.or(0x80) else cmd.and(0x80.inv())
        return this
    }

    var data: ByteArray = ByteArray(0)

    /**
     * The defaults 1 and 1 give toFrom 9 (1 shl 3 plus 1); setting moduleType to 2 then gives 17.
     */
    var moduleType = 1
        set(value) {
            field = Math.max(value, 0)
            toFrom = moduleType.shl(3) + moduleIndex
        }

    var moduleIndex = 1
        set(value) {
            field = Math.max(value, 0)
            toFrom = moduleType.shl(3) + moduleIndex
        }

    var cmd: Int = 0

    var toFrom: Int = 0

    /**
     * A new command starts with cmd 0 and toFrom 9, because id is 0 and the no-response flag is
     * off.
     */
    init {
        cmd = if (noResponse) 0x80 else 0x00
        cmd = cmd.or(id)
        toFrom = moduleType.shl(3) + moduleIndex
    }

    override fun getBuffer(): ByteArray {
        val data = data
        val length = data.size
        val buffer = ByteArray(2 + length)
        // Only the low 8 bits of cmd and toFrom are written into the frame.
        buffer[0] = cmd.and(0xFF).toByte()
        buffer[1] = toFrom.and(0xFF).toByte()
        if (length > 0) {
            System.arraycopy(data, 0, buffer, 2, length)
        }
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 2) {
            throw RuntimeException("buffer size < 2")
        } else {
            parse(buffer, 0, buffer.size)
        }
    }

    /**
     * The bytes after the two header bytes become data, so a 2-byte frame gives empty data; id,
     * moduleType and moduleIndex are left unchanged.
     */
    private fun parse(buf: ByteArray, offset: Int, length: Int) {
        val dataLength = length - 2
        cmd = buf[offset].toInt().and(0xFF)
        toFrom = buf[offset + 1].toInt().and(0xFF)
        data = ByteArray(dataLength)
        if (dataLength > 0) {
            System.arraycopy(buf, 2, data, 0, dataLength)
        }
    }

    override fun toString(): String {
        return "FCCommand(cmd=$cmd, toFrom=$toFrom, data=${Arrays.toString(data)}, id=$id, moduleType=$moduleType, moduleIndex=$moduleIndex)"
    }

}
