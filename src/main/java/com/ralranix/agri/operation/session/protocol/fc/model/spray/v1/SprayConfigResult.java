/*
 * Decodes an 8-byte spray configuration reply into pump flow, head speed, width and dose. Input
 * that is null or shorter than 8 bytes is ignored, and the fields keep their previous values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayConfigResult implements BufferDeserializable {

    public int pumpFlow;
    public int headSpeed;
    public int width;
    public int dose;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        if (buffer.length < 8) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        pumpFlow = converter.getU16();
        headSpeed = converter.getU8();
        // Reads and drops the byte after head speed so that width starts at the fourth byte. The
        // total is 2+1+1+2+2, or 8 bytes.
        converter.getU8();
        width = converter.getU16();
        dose = converter.getU16();
    }
}
