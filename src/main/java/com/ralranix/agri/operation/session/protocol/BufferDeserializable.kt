/*
 * Lets onResult fill a freshly constructed reply object from raw bytes.
 */
package com.ralranix.agri.operation.session.protocol

interface BufferDeserializable {
    fun setBuffer(buffer: ByteArray)
}
