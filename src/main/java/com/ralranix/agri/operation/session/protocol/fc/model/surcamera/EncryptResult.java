package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class EncryptResult implements BufferDeserializable {
    public int encrypt_flag;
    public int todo;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and leaves both fields unchanged.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.encrypt_flag = bufferConverter.getU16();
        this.todo = bufferConverter.getU16();
    }

    @Override
    public String toString() {
        return "EncryptResult{encrypt_flag=" + this.encrypt_flag + ", todo=" + this.todo + '}';
    }
}
