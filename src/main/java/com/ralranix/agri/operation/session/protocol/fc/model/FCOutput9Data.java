/*
 * Sends the one-byte request 0x09 and decodes a status value from the reply.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCOutput9Data implements BufferSerializable, BufferDeserializable {

    public int Status;

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        // Replies under 8 bytes are ignored, yet only byte 0 is read, into Status; a null or short
        // reply leaves Status unchanged.
        if (bytes.length < 8) return;

        BufferConverter conv = new BufferConverter(bytes);
        this.Status = conv.getU8();
    }

    @Override
    public String toString() {
        return "FCOutput9Data{" +
                "Status=" + Status +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        return new byte[]{0x09};
    }
}
