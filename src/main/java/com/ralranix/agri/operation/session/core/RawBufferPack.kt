package com.ralranix.agri.operation.session.core

/**
 * A pack that wraps a byte array without changing it.
 */
class RawBufferPack(buffer: ByteArray) : IPack {

    /**
     * Initialized empty and then replaced in init by the constructor argument.
     */
    override var buffer: ByteArray = ByteArray(0)

    init {
        this.buffer = buffer
    }


}
