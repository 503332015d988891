/*
 * Parses the resolution reply by reading its first byte as an unsigned resolution mode.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetPixelResult implements BufferDeserializable {
    public int resolution_mode;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty buffer returns early and leaves resolution_mode at its earlier value.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        resolution_mode = bufferConverter.getU8();
    }
}
