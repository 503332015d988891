package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetYuntaiData implements BufferSerializable {
    public int isEnable;
    public int todo;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(8);
        bufferConverter.putS32(this.isEnable);
        bufferConverter.putS32(this.todo);
        return bufferConverter.buffer();
    }
}
