/*
 * Wraps an 8-byte configuration record and exposes typed getters and setters over fixed offsets in
 * it. Each setter masks or copies into buffer and sets dirty, so a caller can tell whether the
 * profile changed since it was built. toBytes hands out the live array, and updateFrom swaps in a
 * new one, so all reads and writes go through whichever array is current.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

class DTOnBoardProfile(var buffer: ByteArray = ByteArray(CONFIG_LENGTH)) : Cloneable {
    companion object {
        private const val INDEX_NETWORK_ID = 0
        private const val INDEX_CHANNEL = 1
        private const val INDEX_OPTION_FLAG = 3
        private const val INDEX_LOCAL_ADDRESS = 4

        private const val INDEX_MODULE_ID = 344

        const val CONFIG_LENGTH = 8
    }

    /**
     * Never cleared here; updateFrom and clone keep its current value.
     */
    private var dirty = false

    fun getNetworkId(): Int {
        return BitConvert.toU8(buffer, INDEX_NETWORK_ID)
    }

    fun setNetworkId(id: Int) {
        buffer[INDEX_NETWORK_ID] = (id and 0xff).toByte()
        dirty = true
    }

    fun getChannel(): Int {
        return BitConvert.toU8(buffer, INDEX_CHANNEL)
    }

    fun setChannel(channel: Int) {
        buffer[INDEX_CHANNEL] = (channel and 0xff).toByte()
        dirty = true
    }

    fun getOptionFlag(): Int {
        return BitConvert.toU8(buffer, INDEX_OPTION_FLAG)
    }

    fun setOptionFlag(flag: Int) {
        buffer[INDEX_OPTION_FLAG] = (flag and 0xff).toByte()
        dirty = true
    }

    fun getLocalAddress(): ByteArray {
        // Returns the 4 bytes at offsets 4..7.
        return BitConvert.getBytes(buffer, INDEX_LOCAL_ADDRESS, 4)
    }

    fun setLocalAddress(address: ByteArray) {
        // address must hold at least 4 bytes; only the first 4 are stored.
        System.arraycopy(address, 0, buffer, INDEX_LOCAL_ADDRESS, 4)
        dirty = true
    }

    fun toBytes(): ByteArray {
        // Returns the backing array itself, so writes to the result change this profile without
        // setting dirty.
        return buffer
    }

    fun updateFrom(buffer: ByteArray) {
        // Accepts any array without a length check; getters throw if it is shorter than their
        // offsets need.
        this.buffer = buffer
    }

    fun isDirty() = dirty

    override fun toString(): String {
        return "DTOnBoardProfile: ${HexString.valueOf(buffer)}"
    }

    public override fun clone(): Any {
        // Object.clone copies fields shallowly, so the clone shares this buffer array and a setter
        // on either changes both.
        return super.clone()
    }
}
