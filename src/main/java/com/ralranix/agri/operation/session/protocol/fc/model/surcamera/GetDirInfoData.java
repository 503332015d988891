package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetDirInfoData implements BufferSerializable {
    public int currentNum;
    public int todo;

    @Override
    public byte[] getBuffer() {
        // 5 bytes is 1 for the U8 plus 4 for the U32.
        BufferConverter bufferConverter = new BufferConverter(5);
        bufferConverter.putU8(this.currentNum);
        bufferConverter.putU32(this.todo);
        return bufferConverter.buffer();
    }

}
