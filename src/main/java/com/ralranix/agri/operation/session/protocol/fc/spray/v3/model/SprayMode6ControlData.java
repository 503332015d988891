/*
 * Single-nozzle debug payload: channel as an unsigned byte, one skipped byte, then pump speed as
 * an unsigned 16-bit value, 4 bytes in all.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 喷头独立调试模式
 */
public class SprayMode6ControlData extends SprayControlData {

    public short Channel; // [0-3]
    public int PumpSpeed; // [0-3000]

    /**
     * This is the only constructor, so setBuffer runs on an instance already built with a channel
     * and speed.
     */
    public SprayMode6ControlData(short channel, int speed) {
        Channel = channel;
        PumpSpeed = speed;
    }

    @Override
    public void setBuffer(byte[] bytes) {
        checkBuffer(bytes, 4);
        BufferConverter converter = new BufferConverter(bytes);
        Channel = (short) converter.getU8();
        // The skipped byte puts PumpSpeed at offset 2. getBuffer skips the same byte, and both
        // must change together or the speed is read from the wrong place.
        converter.offset(1);
        PumpSpeed = converter.getU16();
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(Channel);
        converter.offset(1);
        converter.putU16(PumpSpeed);
        return converter.buffer();
    }
}
