/*
 * Reads a reply whose first byte, taken unsigned, becomes flag; null input leaves flag unchanged
 * and later bytes are ignored.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetCORSResult implements BufferDeserializable {

    public int flag;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        flag = converter.getU8();
    }
}
