package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class ClearCameraResult implements BufferDeserializable {
    public int need_format;
    public int remove_file_number;
    public int todo1;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input leaves all three fields as they were.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.need_format = bufferConverter.getU8();
        this.remove_file_number = bufferConverter.getU8();
        this.todo1 = bufferConverter.getU16();
    }

}
