/*
 * Broadcast-mode payload of dosage, span and droplet, stored as two unsigned 16-bit values and one
 * unsigned byte in an 8-byte block.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 播撒
 */
public class SprayMode2ControlData extends SprayControlData {
    public int Dosage;
    public int Span;
    public int Droplet;


    @Override
    public void setBuffer(byte[] bytes) {
        // Eight bytes are required even though only the first 5 are read.
        checkBuffer(bytes, 8);
        BufferConverter converter = new BufferConverter(bytes);
        Dosage = converter.getU16();
        Span = converter.getU16();
        Droplet = converter.getU8();

    }

    @Override
    public byte[] getBuffer() {
        // Only 5 of the 8 bytes are written, and the last 3 stay as the new converter holds them.
        BufferConverter converter = new BufferConverter(8);
        converter.putU16(Dosage);
        converter.putU16(Span);
        converter.putU8(Droplet);
        return converter.buffer();
    }
}
