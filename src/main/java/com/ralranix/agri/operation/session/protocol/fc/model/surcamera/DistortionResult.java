/*
 * Reads the first byte of a reply as an unsigned value into state; any bytes after it are ignored.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class DistortionResult implements BufferDeserializable {
    public int state;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and keeps the previous state.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.state = bufferConverter.getU8();
    }

}
