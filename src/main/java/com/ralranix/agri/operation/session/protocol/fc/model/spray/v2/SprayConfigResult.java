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
        // Replies shorter than 8 bytes are ignored. Flow, head speed, a padding byte and width are
        // laid out as in the set request, then the dose.
        if (buffer.length < 4 + 4 * 1) return;
        BufferConverter converter = new BufferConverter(buffer);
        pumpFlow = converter.getU16();
        headSpeed = converter.getU8();
        converter.getU8();
        width = converter.getU16();
        dose = converter.getU16();
    }
}
