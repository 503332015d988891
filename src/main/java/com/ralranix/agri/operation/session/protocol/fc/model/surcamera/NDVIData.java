package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class NDVIData implements BufferSerializable {
    public int index;
    public int todo;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(6);
        bufferConverter.putS32(this.index);
        bufferConverter.putU16(this.todo);
        return bufferConverter.buffer();
    }
}
