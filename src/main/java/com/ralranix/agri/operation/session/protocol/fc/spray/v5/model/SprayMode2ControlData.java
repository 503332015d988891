/*
 * Eight-byte payload holding dosage, span and droplet as U32, U16 and U8.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 *  模式2 <br/><br/>
 *
 * 设置流量、span、雾滴 <br/>
 */
public class SprayMode2ControlData extends SprayControlData {

    // U32
    public int Dosage;

    // U16
    public int Span;

    // U8
    public int Droplet;

    @Override
    public void setBuffer(byte[] buffer) {
        // The fields fill only 7 bytes, so the eighth is padding that getBuffer leaves unwritten.
        super.checkBuffer(buffer, 8);
        BufferConverter converter = new BufferConverter(buffer);

        // A U32 above Integer.MAX_VALUE wraps to a negative int here.
        Dosage = (int)converter.getU32();
        Span = converter.getU16();
        Droplet = converter.getU8();
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(8);
        converter.putU32(Dosage);
        converter.putU16(Span);
        converter.putU8(Droplet);
        return converter.buffer();
    }

}
