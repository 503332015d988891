/*
 * Contract for message bodies that encode themselves into a byte array.
 */
package com.ralranix.agri.operation.session.protocol;

public interface BufferSerializable {
    public byte[] getBuffer();
}
