/*
 * Holds raw bytes unchanged. setBuffer replaces the held array, and getBuffer returns that same
 * array.
 */
package com.ralranix.agri.operation.session.protocol.iot

import com.ralranix.agri.operation.session.core.IPack

class IotPack(private var dataBuffer: ByteArray) : IPack {


    override fun setBuffer(buffer: ByteArray) {
        this.dataBuffer = buffer
    }

    override fun getBuffer(): ByteArray {
        return this.dataBuffer
    }

}
