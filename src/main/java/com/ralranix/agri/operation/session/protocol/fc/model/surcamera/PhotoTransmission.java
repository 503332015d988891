package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class PhotoTransmission implements BufferDeserializable {
    public int flag;
    public int todo;
    public int type;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input leaves all three fields as they were.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.type = bufferConverter.getU8();
        this.flag = bufferConverter.getU8();
        this.todo = bufferConverter.getU16();
    }

}
