package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class EncryptData implements BufferSerializable {
    public byte[] encrypt_key = new byte[16];
    public int encrypt_flag;
    public int todo;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(20);
        bufferConverter.putU16(this.encrypt_flag);
        // The loop bound is fixed at 16, so encrypt_key must hold at least 16 bytes, and any bytes
        // beyond that are not sent.
        for (int i = 0; i < 16; i++) {
            bufferConverter.putU8(this.encrypt_key[i]);
        }
        bufferConverter.putU16(this.todo);
        return bufferConverter.buffer();
    }

}
