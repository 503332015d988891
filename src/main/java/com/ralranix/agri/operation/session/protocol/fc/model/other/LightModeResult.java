/*
 * Reads a single unsigned mode byte. A null or empty buffer leaves mode at its previous value, or
 * 0 on a new object.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class LightModeResult implements BufferDeserializable {
    public int mode;

    @Override
    public void setBuffer(byte[] buffer) {
        if(buffer==null)return;
        if(buffer.length<1)return;
        BufferConverter converter = new BufferConverter(buffer);

        mode = converter.getU8();
    }
}
