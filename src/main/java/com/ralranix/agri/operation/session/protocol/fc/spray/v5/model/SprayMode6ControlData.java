/*
 * Four-byte payload selecting one channel and its pump speed: U8 channel, one padding byte, then
 * U16 speed.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 *  模式6 <br/><br/>
 *
 * 设置某个通道的泵转速 <br/>
 */
public class SprayMode6ControlData extends SprayControlData {

    // U8
    public short Channel;

    // U16
    public int PumpSpeed;

    /**
     * The only constructor takes both values, so decoding needs an instance built with values that
     * setBuffer then overwrites.
     */
    public SprayMode6ControlData(short channel, int pumpSpeed) {
        Channel = channel;
        PumpSpeed = pumpSpeed;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        super.checkBuffer(buffer, 4);
        BufferConverter converter = new BufferConverter(buffer);
        Channel = (short) converter.getU8();
        // one padding byte after the channel
        converter.offset(1);
        PumpSpeed = converter.getU16();
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(Channel);
        // Skipping the same byte as setBuffer keeps PumpSpeed at offset 2 on both sides.
        converter.offset(1);
        converter.putU16(PumpSpeed);
        return converter.buffer();
    }

}
