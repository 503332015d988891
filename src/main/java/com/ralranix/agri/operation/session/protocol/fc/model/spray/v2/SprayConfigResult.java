package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayConfigResult implements BufferDeserializable {

    public int pumpFlow;
    public int headSpeed;
    public int dose;
    public int width;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;
        // Replies shorter than 8 bytes are ignored; only flow and head speed are read, so dose and
        // width stay 0.
        if (buffer.length < 4 + 4 * 1) return;
        BufferConverter converter = new BufferConverter(buffer);
        pumpFlow = converter.getU16();
        headSpeed = converter.getU8();
    }
}
