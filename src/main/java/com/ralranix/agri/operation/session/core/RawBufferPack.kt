/*
 * IPack that simply holds a byte array given at construction.
 */
package com.ralranix.agri.operation.session.core

class RawBufferPack(buffer: ByteArray) : IPack {

    private var data: ByteArray = ByteArray(0)

    override fun getBuffer(): ByteArray = data

    override fun setBuffer(buffer: ByteArray) {
        // Stores the array reference itself, so later changes to the caller's array show through
        // getBuffer.
        data = buffer
    }

    init {
        this.data = buffer
    }


}
