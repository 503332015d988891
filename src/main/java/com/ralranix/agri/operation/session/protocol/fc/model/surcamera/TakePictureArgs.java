package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TakePictureArgs implements BufferSerializable, BufferDeserializable {
    public int isEnable;
    public int snapCount;
    public int todo;

    @Override
    public byte[] getBuffer() {
        // Three 4-byte values need 3 * 4 = 12 bytes.
        BufferConverter bufferConverter = new BufferConverter(12);
        bufferConverter.putS32(isEnable);
        bufferConverter.putS32(snapCount);
        bufferConverter.putS32(todo);
        return bufferConverter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty buffer returns early and leaves all three fields unchanged.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        // Reads in the same order getBuffer writes, so parsing that method's output restores the
        // same three values.
        isEnable = bufferConverter.getS32();
        snapCount = bufferConverter.getS32();
        todo = bufferConverter.getS32();
    }
}
