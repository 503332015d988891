package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class NDVIResult implements BufferDeserializable {
    public int index;
    public int todo;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and leaves both fields unchanged.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.index = bufferConverter.getS32();
        this.todo = bufferConverter.getU16();
    }
}
