/*
 * Four-byte payload carrying a U16 pump speed and a U8 atomizer speed level, decoded and encoded
 * in that order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 *  模式5 <br/><br/>
 *
 * 设置泵转速，雾化转速等级 <br/>
 */
public class SprayMode5ControlData extends SprayControlData {

    // U16
    public int PumpSpeed;

    // U8
    public int AtomizerSpeedLevel;

    @Override
    public void setBuffer(byte[] buffer) {
        // The fields use three bytes of a four-byte frame; the last byte is padding that getBuffer
        // leaves unwritten.
        super.checkBuffer(buffer, 4);
        BufferConverter converter = new BufferConverter(buffer);

        PumpSpeed = converter.getU16();
        AtomizerSpeedLevel = converter.getU8();

    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU16(PumpSpeed);
        converter.putU8(AtomizerSpeedLevel);
        return converter.buffer();
    }

}
