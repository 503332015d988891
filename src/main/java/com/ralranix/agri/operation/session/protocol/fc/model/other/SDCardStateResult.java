/*
 * Parses an SD card state reply by taking only its first byte as an unsigned value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SDCardStateResult implements BufferDeserializable {

    public int data;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null buffer keeps the earlier data value; any bytes after the first are ignored.
        if (buffer == null) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        data = converter.getU8();
    }
}
