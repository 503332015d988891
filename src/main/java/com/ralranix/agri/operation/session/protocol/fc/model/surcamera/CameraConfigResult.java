/*
 * Decodes an inbound reply whose first unsigned 16-bit value becomes wayStep; any bytes after it
 * are not read.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CameraConfigResult implements BufferDeserializable {
    public int wayStep;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and leaves wayStep unchanged.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.wayStep = bufferConverter.getU16();
    }

}
