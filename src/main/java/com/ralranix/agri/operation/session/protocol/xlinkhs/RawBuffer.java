/*
 * Keeps a received buffer unparsed and prints it as hex.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.HexString;

public class RawBuffer implements BufferDeserializable {

    public byte[] buffer;

    @Override
    public void setBuffer(byte[] buffer) {
        // Only the caller's array reference is stored, so later changes to that array show through
        // here.
        this.buffer = buffer;
    }

    @Override
    public String toString() {
        return "RawBuffer{" +
            "buffer=" + HexString.valueOf(buffer) +
            '}';
    }
}
