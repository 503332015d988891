/*
 * Holds a command frame: two header bytes, cmd and toFrom, followed by data, and it also carries
 * the typed result through AbstractCommand. The id, moduleType and moduleIndex setters clamp
 * negatives to 0 and recompute cmd and toFrom, so those bytes follow the inputs only when the
 * inputs are assigned through the setters. setBuffer overwrites cmd, toFrom and data directly and
 * leaves id and the module fields as they were.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand
import com.ralranix.agri.operation.session.util.HexString

open class FCCommand<RESULT> : AbstractCommand<RESULT>(), IPack {

    var dlsTimeout: Int = 0

    var id: Int = 0
        set(value) {
            field = if (value >= 0) value else 0
            // cmd is id with bit 7 set when noResponse is true, e.g. id 23 gives 151; noResponse
            // is read only here, so setNoResponse called after id leaves cmd unchanged.
            this.cmd = this.id or if (this.noResponse) 0x80 else 0x00
        }

    private var noResponse: Boolean = false

    var data: ByteArray = byteArrayOf()

    var moduleType: Int = 1
        set(value) {
            field = if (value >= 0) value else 0
            // toFrom is moduleType times 8 plus moduleIndex; e.g. type 3, index 1 gives 25, and
            // only its low byte is sent.
            this.toFrom = (this.moduleType shl 3) + this.moduleIndex
        }

    var moduleIndex: Int = 1
        set(value) {
            field = if (value >= 0) value else 0
            this.toFrom = (this.moduleType shl 3) + this.moduleIndex
        }

    /**
     * Starts at 0, because initializers skip the setters and id is 0 with noResponse false.
     */
    var cmd: Int = (this.id or if (this.noResponse) 0x80 else 0x00)

    /**
     * Starts at 9: type 1 shifted left by 3, plus index 1.
     */
    var toFrom: Int = (this.moduleType shl 3) + this.moduleIndex

    companion object {

        /**
         * Parses a received frame into an untyped command.
         */
        fun from(buffer: ByteArray): FCCommand<*> {
            val pack: FCCommand<*> = FCCommand<Any?>()
            pack.setBuffer(buffer)
            return pack
        }
    }

    fun isNoResponse(): Boolean {
        return this.noResponse
    }

    /**
     * Returns this for chaining; it reaches cmd only through a later id assignment.
     */
    fun setNoResponse(noResponse: Boolean): FCCommand<RESULT> {
        this.noResponse = noResponse
        return this
    }

    override fun getBuffer(): ByteArray {
        val buffer = this.data
        val length: Int = buffer.size
        val bytes = ByteArray(2 + length)
        bytes[0] = (this.cmd and 0xFF).toByte()
        bytes[1] = (this.toFrom and 0xFF).toByte()
        if (length > 0) {
            System.arraycopy(buffer, 0, bytes, 2, length)
        }
        return bytes
    }

    override fun setBuffer(buffer: ByteArray) {
        // A frame needs at least 2 bytes to hold cmd and toFrom.
        if (buffer.size < 2) {
            throw RuntimeException("buffer size < 2")
        }
        this.parse(buffer, 0, buffer.size)
    }

    private fun parse(buffer: ByteArray, offset: Int, length: Int) {
        val dataLength: Int = length - 2
        this.cmd = buffer[offset].toInt() and 0xFF
        this.toFrom = buffer[offset + 1].toInt() and 0xFF
        this.data = ByteArray(dataLength)
        if (dataLength > 0) {
            // Copies from index 2 rather than offset + 2; this matches because setBuffer passes
            // offset 0.
            System.arraycopy(buffer, 2, data, 0, dataLength)
        }
    }

    override fun toString(): String {
        return ("FCCommand(cmd=" + this.cmd + ", toFrom=" + this.toFrom + ", data=" + HexString.valueOf(
            this.data
        ) + ", id=" + this.id + ", moduleType=" + this.moduleType + ", moduleIndex=" + this.moduleIndex + ")")
    }
}
