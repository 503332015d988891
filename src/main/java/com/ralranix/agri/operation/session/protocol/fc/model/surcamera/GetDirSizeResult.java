package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetDirSizeResult implements BufferDeserializable {
    public int size;
    public int todo;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and leaves both fields unchanged.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.size = bufferConverter.getU16();
        this.todo = bufferConverter.getU16();
    }

}
