/*
 * Constant-speed manual payload: pump speed as an unsigned 16-bit value, then atomizer level as an
 * unsigned byte, inside a 4-byte block.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 常速手动模式
 */
public class SprayMode5ControlData extends SprayControlData {

    public int PumpSpeed; // [0-3000]
    public int AtomizerSpeedLevel;

    @Override
    public void setBuffer(byte[] bytes) {
        checkBuffer(bytes, 4);
        BufferConverter converter = new BufferConverter(bytes);
        PumpSpeed = converter.getU16();
        AtomizerSpeedLevel = converter.getU8();
    }

    @Override
    public byte[] getBuffer() {
        // Three of the four bytes are written and the fourth is left unwritten; setBuffer likewise
        // ignores it.
        BufferConverter converter = new BufferConverter(4);
        converter.putU16(PumpSpeed);
        converter.putU8(AtomizerSpeedLevel);
        return converter.buffer();
    }
}
