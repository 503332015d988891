/*
 * Parses the reply to the configuration message, where the first two bytes are read as an unsigned
 * 16-bit result code.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SendXConfigResult implements BufferDeserializable {
    public int result;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty reply returns early, so result keeps its previous value (0 on a fresh
        // instance).
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        result = bufferConverter.getU16();
    }
}
