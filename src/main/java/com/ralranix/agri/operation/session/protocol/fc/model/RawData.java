/*
 * Passes a byte array through unchanged in both directions, storing the reference as given without
 * copying it.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class RawData implements BufferSerializable, BufferDeserializable {

    byte[] buffer;

    public RawData(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public byte[] getBuffer() {
        // A null buffer is reported as an empty array, so callers never receive null from this
        // method.
        return buffer == null ? new byte[]{} : buffer;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
