/*
 * Carries the manual-mode spreader payload of 4 bytes. It holds motor rate then fan speed, each as
 * an unsigned 16-bit value, and encoding and decoding follow the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class SpreadMode1ControlData extends SpreadControlData {
    public int motorRate; //转数 0-65535
    public int fanSpeed;

    @Override
    public void setBuffer(byte[] buffer) {
        // Rejects null or short input before any read, so the converter always has the 4 bytes it
        // needs.
        checkBuffer(buffer, 4);
        BufferConverter converter = new BufferConverter(buffer);
        motorRate = converter.getU16();
        fanSpeed = converter.getU16();
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU16(motorRate);
        converter.putU16(fanSpeed);
        return converter.buffer();
    }
}
